/*
 * Tests the tracker screen for Car: the track map, the history list, the number of positions, the
 * joined view with a line and turned arrows, map type, auto-update and rotation. setUp logs in,
 * stores five as the number of positions and the unjoined view in preferences, clears Datos' track
 * list, opens Car and waits for five plain markers. Markers with a null title are clusters of
 * several positions, and waitForMarkers rejects them, so it returns only once every position has
 * its own marker. Tests read FragmentMapaTracker.mMap, Datos and the auto-update flags, which are
 * static and shared with the main screen.
 */
package com.lansano.lansano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerScreenTest {
    private final App app = new App();
    private ActMain main;
    private ActTracker tracker;

    @Before
    public void setUp() throws Exception {
        main = app.loginToMain();
        Preferencias.guardarNumeroTracksAConsultar(main, 5);
        Preferencias.setTracksUnidos(main, false);
        Datos.setListaTracks(null);
        tracker = app.openTracker(main, "Car");
        waitForMarkers("Car", 5);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Waits until the track map shows count plain markers, each titled with the tracker. */
    private static List<Marker> waitForMarkers(String name, int count) {
        // Polls until the count is exact and every title equals the name. It then reads the
        // markers again, since the list inside the predicate is not kept.
        App.waitFor(() -> {
            List<Marker> markers = App.markers(FragmentMapaTracker.mMap);
            if (markers.size() != count)
                return false;
            for (Marker m : markers)
                if (!name.equals(m.getTitle()))
                    return false;
            return true;
        });
        return App.markers(FragmentMapaTracker.mMap);
    }

    @Test
    public void trackMapShowsEachPositionAndItsInfo() {
        assertEquals("Car", tracker.getTitle().toString());
        assertEquals(5, Datos.getListaTracks().size());
        Marker newest = App.markers(FragmentMapaTracker.mMap).get(0);
        // Picks the newest position by its exact latitude; it is the one the history list shows
        // first.
        for (Marker m : App.markers(FragmentMapaTracker.mMap))
            if (m.getPosition().latitude == 40.41269)
                newest = m;
        App.tap(FragmentMapaTracker.mMap, newest);
        View v = ((DialogFragment) tracker.getSupportFragmentManager().findFragmentByTag("dim")).getView();
        assertEquals("0 km/h", ((TextView) v.findViewById(R.id.tvDIMSpeed)).getText().toString());
        assertEquals("parked", ((TextView) v.findViewById(R.id.tvDIMOther)).getText().toString());
        // Unlike the main screen's dialog, this one must hide the address and the detail button.
        assertFalse(v.findViewById(R.id.tvDIMAddress).isShown());
        assertFalse(v.findViewById(R.id.bDIMShowDetail).isShown());
    }

    @Test
    public void historyListsPositions() {
        tracker.getSupportActionBar().setSelectedNavigationItem(1);
        App.waitFor(() -> tracker.findViewById(R.id.lvTracks) != null
                && ((ListView) tracker.findViewById(R.id.lvTracks)).getChildCount() > 0);
        assertEquals(5, ((ListView) tracker.findViewById(R.id.lvTracks)).getCount());
        // Row 0 is the newest position. Its date is written out in full, and its coordinates
        // follow a tab with seven decimals each.
        View row = ((ListView) tracker.findViewById(R.id.lvTracks)).getChildAt(0);
        assertEquals("Wednesday, December 2, 2026 17:55:00", ((TextView) row.findViewById(R.id.tvItTrackDate)).getText().toString());
        assertEquals("\t40.4126900   -3.7049800", ((TextView) row.findViewById(R.id.tvItTrackCoordenadas)).getText().toString());
        assertEquals("0 km/h", ((TextView) row.findViewById(R.id.tvItTrackVelocidad)).getText().toString());
    }

    @Test
    public void numberOfPositionsIsStoredAndReloaded() {
        // The query mode is set to between before the count changes, and the reload must still
        // return eight positions.
        ActSetQuery.query = Constantes.ACTION_QUERY_BETWEEN;
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_number_tracks));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        picker.setValue(8);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(8, Preferencias.getNumeroTracks(tracker));
        // Eight positions appear on four markers. Since the toast below must start with 5, one
        // cluster holds five positions and three stand alone.
        App.waitFor(() -> Datos.getListaTracks().size() == 8 && App.markers(FragmentMapaTracker.mMap).size() == 4);
        assertEquals("Wed Dec 02 17:55:00 UTC 2026", Datos.getListaTracks().get(0).getDateTrack().toString());

        // Tapping the untitled cluster marker shows a toast with its count and the times of its
        // first and last positions, joined by a br tag.
        App.tap(FragmentMapaTracker.mMap, App.marker(FragmentMapaTracker.mMap, null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("5 \\(\\w+day, December \\d, 2026 .* <br /> \\w+day, December \\d, 2026 .*\\)"));
    }

    @Test
    public void joinedViewDrawsLineAndTurnsArrowsWithBearing() {
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_ver_unidos));
        List<Marker> markers = waitForMarkers("Car", 5);
        GoogleMap map = FragmentMapaTracker.mMap;
        // GoogleMap's toString reports the polyline count, so this checks that one line joins the
        // positions in this view.
        assertTrue(map.toString(), map.toString().contains("1 polylines"));

        CameraPosition c = map.getCameraPosition();
        // With the camera turned to bearing 30, each inner marker's rotation is its angle to the
        // next position minus 30, so 90 becomes 60. The first and last positions keep 0.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, c.zoom, 0, 30)));
        List<Track> tracks = Datos.getListaTracks();
        for (Track t : tracks.subList(1, tracks.size() - 1)) {
            Marker m = markerAt(markers, t);
            assertEquals(t.getAngleToNext() - 30, m.getRotation(), 0.001);
        }
        assertEquals(0, markerAt(markers, tracks.get(0)).getRotation(), 0);
        assertEquals(0, markerAt(markers, tracks.get(tracks.size() - 1)).getRotation(), 0);

        // Turning the joined view off again must remove the line and reset every rotation to 0.
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_ver_unidos));
        markers = waitForMarkers("Car", 5);
        assertTrue(map.toString().contains("0 polylines"));
        for (Marker m : markers)
            assertEquals(0, m.getRotation(), 0);

        // The restored view still clusters on a user's zoom out, and splits again on zoom in.
        c = map.getCameraPosition();
        // At zoom 11 all five positions merge into one untitled cluster marker. Moving back to the
        // saved camera must split them again.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, 11, 0, 0)));
        App.waitFor(() -> App.markers(map).size() == 1 && App.markers(map).get(0).getTitle() == null);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(c));
        waitForMarkers("Car", 5);
    }

    private static Marker markerAt(List<Marker> markers, Track t) {
        for (Marker m : markers)
            if (m.getPosition().latitude == t.getPosition().latitude && m.getPosition().longitude == t.getPosition().longitude)
                return m;
        // Fails with the track's text when no marker sits exactly at its position.
        throw new AssertionError(t.toString());
    }

    @Test
    public void mapTypeIsStoredAndSet() {
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_tipo_mapa));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        App.idle();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, FragmentMapaTracker.mMap.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, tracker.getSharedPreferences("tipoMapaDetalle", 0).getInt("tipoMapaDetalle", 0));
    }

    @Test
    public void autoUpdateAndRefreshFromMenu() {
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_update_trackers_automatically));
        assertTrue(AutoUpdateTracks.update);
        Object before = Datos.getListaTracks();
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_update_track));
        App.waitFor(() -> Datos.getListaTracks() != before);
        assertEquals(5, Datos.getListaTracks().size());
        Object refreshed = Datos.getListaTracks();
        // The timer task from an ActTracker that was never created must still reload the list.
        new ActTracker().createTask().run();
        App.waitFor(() -> Datos.getListaTracks() != refreshed);

        // Back on the main screen, its auto-update flag must hold, and opening Bike keeps the
        // tracks flag on. Bike has three positions, fewer than the five asked for.
        app.back(tracker);
        assertTrue(AutoUpdateTrackers.update);
        ActTracker bike = app.openTracker(main, "Bike");
        assertTrue(AutoUpdateTracks.update);
        waitForMarkers("Bike", 3);
        assertEquals("Bike", bike.getTitle().toString());
    }

    @Test
    public void rotationKeepsTrackerTabAndPositions() {
        tracker.getSupportActionBar().setSelectedNavigationItem(1);
        App.idle();
        Bundle state = new Bundle();
        tracker.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The bundle goes through a Parcel, as on a real save, and is read with Track's class
        // loader so the stored Track list can be unmarshalled.
        Bundle read = parcel.readBundle(Track.class.getClassLoader());
        assertEquals(Datos.getListaTracks().toString(), read.getParcelableArrayList("listaTracks").toString());

        // After recreation, the static tracker name, the selected history tab and the five
        // positions must all be back.
        ActTracker again = app.recreate(tracker);
        assertNotSame(tracker, again);
        assertEquals("Car", ActTracker.tracker);
        assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());
        App.waitFor(() -> again.findViewById(R.id.lvTracks) != null
                && ((ListView) again.findViewById(R.id.lvTracks)).getCount() == 5);
        assertEquals("Car", Datos.getListaTracks().get(0).getTrackerName());
    }
}
