package com.lansano.lansano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;

import trackerserver.TrackerServer;

/**
 * The app's start, with Robolectric as its host (not one of the tests; see README): starts the
 * stand-in tracker server, launches the manifest's launcher, types the login (login.user,
 * login.password, login.server; by default demo, demo and that server), taps log in, saves a PNG
 * of each screen it reaches under target/, and stops the server.
 *
 *     mvn test -Dtest=AppStart -Dlogin.user=demo -Dlogin.password=demo
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = TrackerServer.start(0, Paths.get("stubs/server/trackers.txt"));
        App app = new App();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track/androidapp.php?";
            Activity login = app.start();
            ActLogin.setServidor(System.getProperty("login.server", url));
            ((EditText) login.findViewById(R.id.etUsuario)).setText(System.getProperty("login.user", "demo"));
            ((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("login.password", "demo"));
            save(login, "target/screen-1-login.png");

            App.click(login, R.id.bLogin);
            Intent[] started = new Intent[1];
            App.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                    || ShadowToast.getLatestToast() != null);
            if (started[0] != null) {
                Activity main = app.launch(ActMain.class, started[0]);
                App.waitFor(() -> ActMain.mLoadTrackersTask == null);
                save(main, "target/screen-2-main.png");
            } else {
                System.out.println("Login: " + ShadowToast.getTextOfLatestToast());
                save(login, "target/screen-2-login-message.png");
            }
        } finally {
            app.stop();
            server.stop(0);
        }
    }

    private static void save(Activity activity, String file) throws IOException {
        App.idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
