/*
 * Drives the login screen through App's helpers under Robolectric. Each test starts the launcher
 * activity, types or clicks, and then checks toasts, started activities and the static fields kept
 * by ActLogin and ActMain. A good login must reach ActMain with server, user and password copied
 * into ActMain's statics, and with three trackers loaded into Datos. An empty password or wrong
 * credentials must keep the user on the login screen. The server dialog test follows a URL from
 * the preset button through the stored slot to the login that uses it, and tearDown calls app.stop
 * after every test.
 */
package com.lansano.lansano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

    /**
     * Reads a view's text as a String; the cast fails if the id does not belong to a TextView or
     * one of its subclasses.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsLoginAndLoginOpensMain() throws Exception {
        Activity login = app.start();
        assertTrue(login instanceof ActLogin);
        assertTrue(login.findViewById(R.id.bLogin).isShown());

        App.typeLogin(login, "demo", "demo");
        app.next(login, ActMain.class);
        assertEquals(App.serverUrl(), ActMain.servidor);
        assertEquals("demo", ActMain.usuario);
        assertEquals("demo", ActMain.password);
        assertEquals(3, Datos.listaTrackers.size());

        // A second launch must show the credentials from the last good login, so they are kept
        // between launches.
        Activity again = app.start();
        assertEquals("demo", text(again, R.id.etUsuario));
        assertEquals("demo", text(again, R.id.etPassword));
    }

    @Test
    public void emptyPasswordShowsItsMessageAndAsksNothing() throws Exception {
        Activity login = app.start();
        App.typeLogin(login, "demo", "");
        assertEquals(login.getString(R.string.message_no_us_pw), ShadowToast.getTextOfLatestToast());
        // Null means the blank field was caught before any login task was created.
        assertNull(ActLogin.mLoginTask);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void badCredentialsShowTheirMessage() throws Exception {
        Activity login = app.start();
        App.typeLogin(login, "demo", "wrong");
        // Waits for the login task field to go back to null, after which the bad-credentials toast
        // is expected.
        App.waitFor(() -> ActLogin.mLoginTask == null);
        assertEquals(login.getString(R.string.message_bad_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverDialogStoresFillsAndHandsOnTheUrl() throws Exception {
        ActLogin login = (ActLogin) app.start();
        ActLogin.setServidor(Constantes.URL_LANSANO);
        App.click(login, R.id.bServidor);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dss")).getDialog();
        EditText url = (EditText) dialog.findViewById(R.id.etServidor);
        Button stored = (Button) dialog.findViewById(R.id.bSelectStored);

        // Nothing is stored yet, so a short click only shows the hint toast.
        stored.performClick();
        assertEquals(login.getString(R.string.write_url_and_long_click_to_store), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ibLansano).performClick();
        assertEquals(Constantes.URL_LANSANO, url.getText().toString());

        url.setText(App.serverUrl());
        // A long click saves the field's URL to preferences and shows it as the button text. A
        // later short click copies it back into the field, even after the field was cleared.
        stored.performLongClick();
        assertEquals(App.serverUrl(), Preferencias.getServStored(login));
        assertEquals(App.serverUrl(), stored.getText().toString());
        url.setText("");
        stored.performClick();
        assertEquals(App.serverUrl(), url.getText().toString());

        // The positive button hands the URL to the login screen, which must show it and then log
        // in with it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(App.serverUrl(), text(login, R.id.tvServidor));
        ((EditText) login.findViewById(R.id.etUsuario)).setText("demo");
        ((EditText) login.findViewById(R.id.etPassword)).setText("demo");
        App.click(login, R.id.bLogin);
        app.next(login, ActMain.class);
        assertEquals(App.serverUrl(), ActMain.servidor);
    }
}
