package com.lansano.lansano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import trackerserver.TrackerServer;

/**
 * Test helper: the stand-in tracker server on a free local port, and the app driven through its
 * own screens as a user drives it. Activities that a screen starts are launched from the intent
 * that it started; stop() destroys them all, as going back does.
 */
final class App {
    private static String url;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    static synchronized String serverUrl() {
        if (url == null) {
            try {
                int port = TrackerServer.start(0, Paths.get("stubs/server/trackers.txt")).getAddress().getPort();
                url = "http://127.0.0.1:" + port + "/track/androidapp.php?";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going forward, until the condition holds: AsyncTasks and the
     * clustering work on real threads.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The launcher activity of the manifest. */
    Activity start() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Launches the activity that the given one started, waiting for it to start it. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
        ActivityController<?> previous = controller(from);
        previous.pause();
        T activity = launch(cls, started[0]);
        previous.stop();
        idle();
        return activity;
    }

    private ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : controllers)
            if (c.get() == activity)
                return c;
        throw new AssertionError("not launched here");
    }

    /** Types user and password on the login screen with the stand-in server chosen, taps log in. */
    static void typeLogin(Activity login, String user, String password) {
        ActLogin.setServidor(serverUrl());
        ((EditText) login.findViewById(R.id.etUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        click(login, R.id.bLogin);
    }

    /** From the launcher through a login as demo to the main screen. */
    ActMain loginToMain() throws ClassNotFoundException {
        Activity login = start();
        typeLogin(login, "demo", "demo");
        return next(login, ActMain.class);
    }

    /** The markers that the map stand-in holds. */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) {
        return new ArrayList<>((Collection<Marker>) field(map, "markers"));
    }

    /** A user's tap on a marker: the map hands it to its marker-click listener. */
    static void tap(GoogleMap map, Marker marker) {
        ((GoogleMap.OnMarkerClickListener) field(map, "markerClickListener")).onMarkerClick(marker);
        idle();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker m : markers(map))
            if (title == null ? m.getTitle() == null : title.equals(m.getTitle()))
                return m;
        throw new AssertionError(title + " not in " + map);
    }

    private static Object field(GoogleMap map, String name) {
        try {
            Field f = GoogleMap.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens a tracker from the main screen's list, as a user does. */
    ActTracker openTracker(ActMain main, String name) {
        main.getSupportActionBar().setSelectedNavigationItem(1);
        waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.lvTrackers);
            return list != null && list.getChildCount() == Datos.listaTrackers.size();
        });
        ListView list = (ListView) main.findViewById(R.id.lvTrackers);
        for (int i = 0; i < list.getCount(); i++)
            if (((Tracker) list.getItemAtPosition(i)).getTrackerName().equals(name))
                list.performItemClick(list.getChildAt(i), i, i);
        return next(main, ActTracker.class);
    }

    /** A configuration change: the activity is saved, destroyed and made again. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T recreate(T activity) {
        ActivityController<?> c = controller(activity);
        c.recreate();
        idle();
        return (T) c.get();
    }

    /**
     * The process ended while the activity was in the background: the system makes it again, and
     * its fragments, from the state that it saved.
     */
    @SuppressWarnings("unchecked")
    <T extends Activity> T restore(T activity) {
        ActivityController<T> c = (ActivityController<T>) controller(activity);
        Bundle state = new Bundle();
        c.pause().stop().saveInstanceState(state).destroy();
        ActivityController<T> again = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state);
        controllers.set(controllers.indexOf(c), again);
        idle();
        return again.get();
    }

    /** Going back from the activity: it finishes and the one below it comes back. */
    void back(Activity activity) {
        ActivityController<?> c = controller(activity);
        activity.finish();
        c.pause();
        controllers.get(controllers.indexOf(c) - 1).restart().resume();
        c.stop().destroy();
        controllers.remove(c);
        idle();
    }

    void stop() {
        for (int i = controllers.size() - 1; i >= 0; i--)
            if (i == controllers.size() - 1)
                controllers.get(i).pause().stop().destroy();
            else
                controllers.get(i).destroy();
        idle();
    }
}
