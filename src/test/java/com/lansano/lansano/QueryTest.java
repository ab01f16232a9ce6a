/*
 * Tests the query screen opened from Car's tracker screen, which chooses a range with date and
 * time pickers and must load exactly the positions in it. setUp clears Datos' track list so it can
 * wait for Car's first load, then opens ActSetQuery from the menu. The helpers tap a field to open
 * its picker, set a value and confirm it. load presses the query button, waits for Datos to hold a
 * new list, and returns the positions' times newest first.
 */
package com.lansano.lansano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    private final App app = new App();
    private ActSetQuery query;

    @Before
    public void setUp() throws Exception {
        ActMain main = app.loginToMain();
        Datos.setListaTracks(null);
        ActTracker tracker = app.openTracker(main, "Car");
        App.waitFor(() -> Datos.getListaTracks() != null);
        assertTrue(shadowOf(tracker).clickMenuItem(R.id.action_set_query));
        query = app.next(tracker, ActSetQuery.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A tap on a field of the query screen, which opens its picker. */
    private Dialog tap(int field, String tag) {
        View v = query.findViewById(field);
        // The fields open their pickers on touch, so a down and an up event are sent instead of a
        // click. Idling lets the dialog fragment appear before it is looked up by its tag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        App.idle();
        return ((DialogFragment) query.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void pickDate(int field, int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) tap(field, "fragment_date_picker");
        // Months count from 0, as in Calendar, so 11 is the twelfth month.
        d.updateDate(year, month, day);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private void pickTime(int field, int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) tap(field, "timePicker");
        d.updateTime(hour, minute);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private static String text(View v) {
        return ((EditText) v).getText().toString();
    }

    /** Presses the button and waits for the tracker screen to load the positions. */
    private List<String> load() {
        // The list is compared by identity, so the wait ends when any new list is set, even one
        // holding the same positions.
        Object before = Datos.getListaTracks();
        App.click(query, R.id.bSetQuery);
        // Pressing the button must close the query screen; the loading happens on the tracker
        // screen.
        assertTrue(query.isFinishing());
        App.waitFor(() -> Datos.getListaTracks() != before);
        List<String> times = new ArrayList<>();
        for (Track t : Datos.getListaTracks())
            times.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.getDateTrack()));
        return times;
    }

    @Test
    public void betweenLoadsExactlyThatRange() {
        App.click(query, R.id.rbTracksFromTo);
        pickDate(R.id.etRLFTDateFrom, 2026, 11, 1);
        pickTime(R.id.etRLFTTimeFrom, 8, 5);
        pickDate(R.id.etRLFTDateTo, 2026, 11, 1);
        pickTime(R.id.etRLFTTimeTo, 8, 20);
        assertEquals("Dec 1, '26", text(query.findViewById(R.id.etRLFTDateFrom)));
        assertEquals("08:05", text(query.findViewById(R.id.etRLFTTimeFrom)));
        assertEquals("08:20", text(query.findViewById(R.id.etRLFTTimeTo)));

        // A range from 08:05 to 08:20 gives four positions five minutes apart, with both ends
        // included and the newest first.
        assertEquals("[2026-12-01 08:20:00, 2026-12-01 08:15:00, 2026-12-01 08:10:00, 2026-12-01 08:05:00]", load().toString());
    }

    @Test
    public void fromLoadsUpToNow() {
        App.click(query, R.id.rbTracksFrom);
        pickDate(R.id.etRLFDate, 2026, 11, 2);
        pickTime(R.id.etRLFTime, 17, 40);
        // With only a start given, positions run from 17:40 up to the newest stored one, 17:55.
        assertEquals("[2026-12-02 17:55:00, 2026-12-02 17:50:00, 2026-12-02 17:45:00, 2026-12-02 17:40:00]", load().toString());
    }

    @Test
    public void cancelledPickerChangesNothing() {
        App.click(query, R.id.rbTracksFrom);
        String shown = text(query.findViewById(R.id.etRLFDate));
        String from = ActSetQuery.getFromDateForServer();
        DatePickerDialog d = (DatePickerDialog) tap(R.id.etRLFDate, "fragment_date_picker");
        d.updateDate(2020, 0, 1);
        // Cancelling must leave both the shown text and the date sent to the server unchanged.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(shown, text(query.findViewById(R.id.etRLFDate)));
        assertEquals(from, ActSetQuery.getFromDateForServer());
    }
}
