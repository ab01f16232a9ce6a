package com.lansano.lansano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final App app = new App();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void launcherShowsLoginAndLoginOpensMain() throws Exception {
        Activity login = app.start();
        assertTrue(login instanceof ActLogin);
        assertTrue(login.findViewById(R.id.bLogin).isShown());

        App.typeLogin(login, "demo", "demo");
        ActMain main = app.next(login, ActMain.class);
        assertEquals(App.serverUrl(), ActMain.servidor);
        assertEquals("demo", ActMain.usuario);
        assertEquals("demo", ActMain.password);
        assertEquals(3, Datos.listaTrackers.size());
        assertEquals("Van", Datos.listaTrackers.get(0).getTrackerName());
    }
}
