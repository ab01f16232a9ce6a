/*
 * Checks the main screen after a real login: the trackers map, the trackers list, the marker info
 * dialog, the timer refresh, auto-update and map type. setUp logs in and waits until the map
 * fragment's static map holds four markers, which the first test shows are the three named
 * trackers plus one untitled alert badge. StreetGeocoder replaces the platform geocoder for the
 * whole class, so reverse lookups return a line built from the coordinates and the address text is
 * predictable. Tests read the app's statics and GoogleMap's toString, which reports whether my
 * location is on.
 */
package com.lansano.lansano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.StreetGeocoder.class)
public class MainScreenTest {
    private final App app = new App();
    private ActMain main;

    /** The device's geocoder: one address line made of the position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Robolectric calls this in place of Geocoder.getFromLocation. The max argument is ignored
         * and exactly one address comes back, so 40.4189214, -3.7011507 gives "Street at
         * 40.4189214,-3.7011507".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Street at " + latitude + "," + longitude);
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() throws Exception {
        main = app.loginToMain();
        // Waiting for the marker count as well as the map keeps each test from reading markers
        // before all four are drawn.
        App.waitFor(() -> FragmentOfMapOfTrackers.mMap != null && App.markers(FragmentOfMapOfTrackers.mMap).size() == 4);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void mapShowsEachTrackerWithAlertBadgeAndIsCentred() {
        GoogleMap map = FragmentOfMapOfTrackers.mMap;
        Marker van = App.marker(map, "Van");
        App.marker(map, "Car");
        App.marker(map, "Bike");
        List<Marker> badges = new ArrayList<>();
        // Named markers carry the tracker name as their title; the alert badge is the one marker
        // with a null title.
        for (Marker m : App.markers(map))
            if (m.getTitle() == null)
                badges.add(m);
        assertEquals(1, badges.size());
        // With delta 0, the badge must sit exactly on Van's latitude, which marks Van as the
        // tracker with an alert.
        assertEquals(van.getPosition().latitude, badges.get(0).getPosition().latitude, 0);
        // The camera starts at zoom 2, so a zoom above 10 shows the app has fitted the camera to
        // the trackers.
        App.waitFor(() -> map.getCameraPosition().zoom > 10);
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(van.getPosition()));
        assertTrue(Localizacion.isProvider(main));
        assertTrue(map.toString().contains("my location on"));
    }

    @Test
    public void listShowsBatteryAndTapOpensTracker() {
        main.getSupportActionBar().setSelectedNavigationItem(1);
        App.waitFor(() -> main.findViewById(R.id.lvTrackers) != null
                && ((ListView) main.findViewById(R.id.lvTrackers)).getChildCount() == 3);
        ListView list = (ListView) main.findViewById(R.id.lvTrackers);
        View van = list.getChildAt(0);
        assertEquals("Van", ((TextView) van.findViewById(R.id.tvTituloListaTrackers)).getText().toString());
        // A battery level of 7 shows as "7 %" in the text and as progress 7 on the bar.
        assertEquals("7 %", ((TextView) van.findViewById(R.id.tvBattery)).getText().toString());
        assertEquals(7, ((ProgressBar) van.findViewById(R.id.pbBattery)).getProgress());

        // Position 1 is the second row, which must open ActTracker for Car with the name in the
        // tracker_name extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActTracker tracker = app.next(main, ActTracker.class);
        assertEquals("Car", tracker.getIntent().getStringExtra("tracker_name"));
    }

    @Test
    public void markerDialogShowsAddressAndDetailOpensTracker() {
        GoogleMap map = FragmentOfMapOfTrackers.mMap;
        App.tap(map, App.marker(map, "Van"));
        DialogFragment dim = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dim");
        View v = dim.getView();
        assertEquals("Street at 40.4189214,-3.7011507", ((TextView) v.findViewById(R.id.tvDIMAddress)).getText().toString());
        assertTrue(v.findViewById(R.id.tvDIMAddress).isShown());
        assertEquals("low battery, door \"B\" open", ((TextView) v.findViewById(R.id.tvDIMOther)).getText().toString());
        assertEquals("7%", ((TextView) v.findViewById(R.id.tvDIMBattery)).getText().toString());

        // After the activity is restored, the dialog is found again by its tag and must still show
        // the battery.
        main = app.restore(main);
        v = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dim")).getView();
        assertEquals("7%", ((TextView) v.findViewById(R.id.tvDIMBattery)).getText().toString());
        v.findViewById(R.id.bDIMShowDetail).performClick();
        ActTracker tracker = app.next(main, ActTracker.class);
        assertEquals("Van", tracker.getIntent().getStringExtra("tracker_name"));
    }

    @Test
    public void timerTaskRefreshesTrackers() {
        Object before = Datos.listaTrackers;
        // The task comes from an ActMain that was never created, and it must still replace
        // Datos.listaTrackers. The identity check catches a new list even when its contents are
        // equal.
        new ActMain().createTask().run();
        App.waitFor(() -> Datos.listaTrackers != before);
        assertEquals(3, Datos.listaTrackers.size());
    }

    @Test
    public void refreshBeforeTheMapIsObtainedStillLoadsTrackers() {
        // Clearing the map reproduces a refresh that runs before the map is ready; the load must
        // still finish and fill in three trackers.
        FragmentOfMapOfTrackers.mMap = null;
        ActMain.actualizarTrackers();
        App.waitFor(() -> ActMain.mLoadTrackersTask == null);
        assertEquals(3, Datos.listaTrackers.size());
    }

    @Test
    public void zoomByUserTurnsAutoUpdateOffForGood() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_update_trackers_automatically));
        assertTrue(AutoUpdateTrackers.update);
        GoogleMap map = FragmentOfMapOfTrackers.mMap;
        App.waitFor(() -> map.getCameraPosition().zoom > 10);
        CameraPosition c = map.getCameraPosition();
        // moveCamera tells the camera-change listener at once, so this one-level zoom counts as
        // the user's. It must turn auto-update off, store false under ALARM_MAIN_ACTIVE and show
        // the disabled toast.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, c.zoom + 1, 0, 0)));
        assertFalse(AutoUpdateTrackers.update);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("ALARM_MAIN_ACTIVE", true));
        assertEquals(main.getString(R.string.self_update_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapTypeIsStoredAndApplied() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_tipo_mapa));
        // Item 1 of the map type dialog must give the satellite type, both on the map and in the
        // tipoMapa preferences.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        App.idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, FragmentOfMapOfTrackers.mMap.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, main.getSharedPreferences("tipoMapa", 0).getInt("tipoMapa", 0));
    }
}
