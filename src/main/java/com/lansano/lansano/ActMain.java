/*
 * Main screen after login. Each choice in the action bar's list navigation swaps the map or list
 * fragment into the container and starts a refresh. The refresh downloads the last positions with
 * the login's static credentials and, on success, redraws whichever tab is selected when the
 * answer arrives. AutoUpdateTrackers is turned on in onStart and off in onStop, and the menu
 * toggles it; the TimerTask from createTask posts the same refresh to the UI thread. The menu also
 * picks the map type, saves it and applies it to the map fragment's static map. The static
 * sContext holds the latest ActMain created, so the static refresh can reach the screen.
 */
package com.lansano.lansano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.util.TimerTask;

/**
 * Main screen. List navigation switches between the map of trackers (position 0) and the list of
 * trackers (position 1). The login sets servidor, usuario and password. Context is static so that
 * the static refresh and the timer task can reach it.
 */
public class ActMain extends ActionBarActivity implements ActionBar.OnNavigationListener {

    /**
     * Set by ActLogin before it starts this screen; each refresh sends them to the server.
     */
    static String servidor;
    static String usuario;
    static String password;
    /**
     * onPostExecute casts this to ActionBarActivity to read the selected tab.
     */
    protected static Context sContext;
    /**
     * Not null while a refresh runs; AppStart waits for it to go back to null before it saves the
     * screen.
     */
    static AsyncTask<Void, Void, String> mLoadTrackersTask;
    static String TAG = "ActMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so a refresh started from this screen has a context.
        sContext = this;
        setContentView(R.layout.activity_main);
        Preferencias.leerTipoDeMapa(getApplicationContext());

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The order of these two titles gives the positions that onNavigationItemSelected switches
        // on: 0 for the map, 1 for the list.
        SpinnerAdapter mSpinnerAdapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, new String[]{
                getString(R.string.title_map_trackers),
                getString(R.string.title_list_trackers)});
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
    }

    @Override
    protected void onStart() {
        // Paired with disableAutoUpdate in onStop, so the auto refresh follows the screen's
        // visibility.
        AutoUpdateTrackers.enableIfEnabled(getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onStop() {
        AutoUpdateTrackers.disableAutoUpdate();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The check mark is set from AutoUpdateTrackers.update each time the menu is prepared.
        menu.findItem(R.id.action_update_trackers_automatically).setChecked(AutoUpdateTrackers.update);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_update_trackers_automatically:
            AutoUpdateTrackers.cambiarEstadoAlarma();
            // Reads update after the toggle, so the check mark shows the new state.
            item.setChecked(AutoUpdateTrackers.update);
            return true;
        case R.id.action_tipo_mapa:
            cambiarTipoMapa();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The fragment that a refresh hands the trackers to is shown first, then the trackers are
     * downloaded, so each tab draws them when it is selected.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        switch (position) {
        case 0:
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, FragmentOfMapOfTrackers.newInstance(position + 1))
            .commit();
            break;
        case 1:
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, FragmentOfListOfTrackers.newInstance(position + 1))
            .commit();
            break;
        }
        // Every switch downloads again; the result is drawn into the tab selected when it arrives,
        // which may differ from this one.
        actualizarTrackers();
        return true;
    }

    private void cambiarTipoMapa() {
        final String[] items = {getString(R.string.normal), getString(R.string.satellite), getString(R.string.hybrid), getString(R.string.terrain)};
        // items and tipos are parallel arrays: which indexes both, so which = 1 shows the
        // satellite text and applies MAP_TYPE_SATELLITE.
        final int[] tipos = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.choose_type_of_map))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen label is lowercased with the current locale for the message.
                        Toast.makeText(getApplicationContext(), getString(R.string.message_map_changed, items[which].toLowerCase(getResources().getConfiguration().locale)), Toast.LENGTH_SHORT).show();
                        Preferencias.guardarTipoDeMapa(getApplicationContext(), tipos[which]);
                        // The saved type is also applied at once to the map that the fragment
                        // holds statically.
                        FragmentOfMapOfTrackers.mMap.setMapType(tipos[which]);
                    }
                }).show();
    }

    /**
     * Downloads the last position of every tracker and redraws the tab that shows. A result that
     * is a key of Constantes.ERRORES shows that message.
     */
    static void actualizarTrackers() {
        Log.i(TAG, "actualizarTrackers");
        mLoadTrackersTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                // Runs off the UI thread with the credentials that the login set.
                String respuestaHttp = Datos.descargarUltimas(sContext, servidor, usuario, password);
                return Datos.parsearRespuestaToTrackers(respuestaHttp);
            }

            @Override
            protected void onPostExecute(String result) {
                if (Constantes.RESP_SERV_OK.equals(result)) {
                    // Index 0 redraws and centres the map; any other index refreshes the list.
                    if (((ActionBarActivity) sContext).getSupportActionBar().getSelectedNavigationIndex() == 0) {
                        FragmentOfMapOfTrackers.setUpMapIfNeeded();
                        FragmentOfMapOfTrackers.centrarMapa();
                    } else {
                        FragmentOfListOfTrackers.actualizarLista();
                    }
                } else if (Constantes.ERRORES.containsKey(result)) {
                    Toast.makeText(sContext, Constantes.ERRORES.get(result), Toast.LENGTH_LONG).show();
                }
                // Cleared whatever the result, so waiting on null ends on success and on error.
                mLoadTrackersTask = null;
            }
        };
        mLoadTrackersTask.execute();
    }

    /**
     * Opens the screen of one tracker.
     */
    static void instanciarDetalleTracker(Context context, String trackerName) {
        Intent intent = new Intent(context, ActTracker.class);
        // ActTracker is given the tracker's name under the key tracker_name.
        intent.putExtra("tracker_name", trackerName);
        context.startActivity(intent);
    }

    /**
     * AutoUpdateTrackers schedules this task.
     */
    public TimerTask createTask() {
        return new TimerActualizar();
    }

    /**
     * An inner class, so runOnUiThread uses the ActMain that created the task.
     */
    private class TimerActualizar extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread; the refresh starts from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actualizarTrackers();
                }
            });
        }
    }
}
