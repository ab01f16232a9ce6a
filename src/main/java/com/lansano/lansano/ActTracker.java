/*
 * An Android screen for one tracker, with action-bar list navigation that swaps the container
 * between a map fragment and a history fragment. onCreate reads the tracker name from the
 * launching intent and starts a download through actualizarDatos unless Datos already holds that
 * tracker's tracks. The background task fetches and parses the server reply, then refreshes
 * whichever fragment is selected. Static fields (sContext, tracker and the two views) are shared
 * by onCreate, the static loader, showProgress and the timer task. AutoUpdateTracks is started in
 * onStart and stopped in onStop, so periodic refreshes only run while the screen is visible.
 */
package com.lansano.lansano;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.TimerTask;

public class ActTracker extends ActionBarActivity implements ActionBar.OnNavigationListener{
    
    /**
     * Set in onCreate and read by showProgress, by onPostExecute (cast to ActionBarActivity to ask
     * which navigation item is selected) and by the track adapter, so onCreate must run before any
     * of them.
     */
    protected static Context sContext;
    /**
     * Name of the tracker shown; comes from the intent extra and is overwritten by the saved
     * state, and the timer task reuses it for every refresh.
     */
    static String tracker;
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * Holds the most recent load task and is cleared when that task finishes; each actualizarDatos
     * call replaces the reference.
     */
    static AsyncTask<Void, Void, String> mLoadTrackTask ;
    static String TAG = "ActTracker";
    /**
     * Loading view and content view cross-faded by showProgress; both are assigned in onCreate.
     */
    private static View mUpdateStatusView;
    private static View mContenidoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(R.layout.activity_act_tracker);
        // These lookups must happen before actualizarDatos further down, because its onPreExecute
        // calls showProgress, which uses both views.
        mUpdateStatusView = findViewById(R.id.update_tracks_status);
        mContenidoView = findViewById(R.id.contenidoDetalle);

        Preferencias.leerTipoDeMapaDetalle(getApplicationContext());
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        
        
        // Requires the launching intent to carry extras, otherwise getExtras() returns null and
        // this line throws.
        tracker = getIntent().getExtras().getString("tracker_name");
        this.setTitle(tracker);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // The order of these two entries fixes the positions used in onNavigationItemSelected: 0
        // is the map and 1 is the history.
        SpinnerAdapter mSpinnerAdapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, new String[]{
                getString(R.string.title_map_track),
                getString(R.string.title_historic)});
        
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
        
    
        // A download with the progress view runs when there is no list, when the list is empty, or
        // when its first track belongs to another tracker. For example, a list loaded for "A"
        // while opening "B" triggers a reload; reopening "A" reuses it.
        if(Datos.getListaTracks()==null || Datos.getListaTracks().size()==0 || !Datos.getListaTracks().get(0).getTrackerName().equals(tracker) )
        actualizarDatos(ActTracker.this, tracker, ActMain.servidor, true);
        
        
    }
    
    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        // Re-reads the stored auto-update flag on every start. onStop cancels the timer without
        // clearing the preference, so the timer comes back when the screen returns.
        AutoUpdateTracks.enableIfEnabled(getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        AutoUpdateTracks.disableAutoUpdate();
        super.onStop();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Packed by position; onRestoreInstanceState reads indexes 0 to 3 in this same order, so
        // both must change together.
        outState.putStringArray("URL_DATA", new String[]{ActMain.servidor, ActMain.usuario, ActMain.password, tracker });
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
        outState.putParcelableArrayList("listaTracks", Datos.getListaTracks()); 
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        Log.i(TAG, "onRestoreInstanceState");
        // Runs after onCreate, so these values overwrite the statics and the tracker name that
        // onCreate set from the intent.
        String[] data = savedInstanceState.getStringArray("URL_DATA");
        ActMain.servidor = data[0];
        ActMain.usuario = data[1];
        ActMain.password = data[2];
        tracker = data[3];
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
        // The saved list replaces whatever Datos holds, so a restore puts back the tracks that
        // were on screen when the state was saved.
        ArrayList<Track> listaTracksRec = savedInstanceState.getParcelableArrayList("listaTracks"); 
        Datos.setListaTracks(listaTracksRec);
        // The saved list can be null, which makes toString throw; the catch stops that from ending
        // the restore before super is called.
        try{
            Log.v(TAG, Datos.getListaTracks().toString());
        }catch(Exception e){
            e.printStackTrace();
        }      
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG,"onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.act_tracker, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem checkable = menu.findItem(R.id.action_update_trackers_automatically);  
        // AutoUpdateTracks.update tracks whether the timer is running, so the check mark follows
        // the live state and not only the stored preference.
        checkable.setChecked(AutoUpdateTracks.update);
        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();

        switch(id){
        case R.id.action_set_query:
            startActivity(new Intent(this, ActSetQuery.class));
            break;
        case R.id.action_number_tracks:
            cambiarNumeroTracks();
            break;
        case R.id.action_tipo_mapa:
            cambiarTipoMapa();
            break;
        case R.id.action_update_trackers_automatically:
            // The item is updated here as well so the new state shows at once.
            AutoUpdateTracks.cambiarEstadoAlarma();
            item.setChecked(AutoUpdateTracks.update);
            break;
        case R.id.action_ver_unidos:
            // verLineaTrackers stores the negation of this stored value, so each tap flips the
            // joined-tracks setting.
            boolean selected = Preferencias.getTracksUnidos(getApplicationContext());
            verLineaTrackers(selected);
            break;
        case R.id.action_update_track:
            // A manual refresh shows the progress view; the timer refresh passes false instead.
            actualizarDatos(this, tracker, ActMain.servidor, true);
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // When the given navigation item is selected, show the corresponding UI
        // in the main content view
        Log.e(TAG,"onNavigationItemSelected");
        // The fragment factories receive position + 1, that is 1 for the map and 2 for the
        // history; any other position replaces nothing but still reports the event as handled.
        switch(position){
        case 0:
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, FragmentMapaTracker.newInstance(position + 1))
            .commit();
            break;
        case 1:
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, FragmentHistorico.newInstance(position + 1))
            .commit();
            break;
        }
        return true;
    }
    private void cambiarTipoMapa() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The index of each label is the which value mapped in the switch below. tipoMapa stays -1
        // only for an index outside 0 to 3, which this four-item list does not produce.
        final String[] items = {getString(R.string.normal), getString(R.string.satellite), getString(R.string.hybrid), getString(R.string.terrain)};
        builder.setTitle(getString(R.string.choose_type_of_map));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int tipoMapa = -1;
                switch (which) {
                case 0:
                    tipoMapa = GoogleMap.MAP_TYPE_NORMAL;
                    break;
                case 1:
                    tipoMapa = GoogleMap.MAP_TYPE_SATELLITE;
                    break;
                case 2:
                    tipoMapa = GoogleMap.MAP_TYPE_HYBRID;
                    break;
                case 3:
                    tipoMapa = GoogleMap.MAP_TYPE_TERRAIN;
                    break;
                }

                // Confirms with the chosen label lowercased in the current locale, saves the type,
                // then applies it through the static map in FragmentMapaTracker, which must
                // already exist.
                Toast.makeText(getApplicationContext(), getString(R.string.message_map_changed, items[which].toLowerCase(getResources().getConfiguration().locale)), Toast.LENGTH_SHORT).show();
                Preferencias.guardarTipoDeMapaDetalle(getApplicationContext(), tipoMapa);
                FragmentMapaTracker.mMap.setMapType(tipoMapa);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
   

    /**
     * Static so the timer task can call it. context is used for the download and the error toasts,
     * while sContext decides which fragment to refresh.
     */
    static void actualizarDatos(final Context context, final String tracker, final String servidor, final boolean showProgress){  
        Log.i(TAG,"actualizarDatos");
        mLoadTrackTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                if(showProgress)
                    showProgress(true);
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Void... arg0) {
                // Stays null if the download or the parse throws; onPostExecute then only hides
                // the progress view.
                String respuestaString = null;
                try {
                    String respuestaHttp = Datos.descargarTracker(context, servidor, tracker);
                    respuestaString = Datos.parsearRespuestaToTracks(respuestaHttp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return respuestaString;
            }

            @Override
            protected void onPostExecute(final String result) {
                if(result!=null){
                    // Both OK and no-tracks refresh the fragment on screen: with navigation index
                    // 0 the map is set up and centred, otherwise the history list is rebuilt.
                    if(result.equals(Constantes.RESP_SERV_OK) || result.equals(Constantes.RESP_SERV_NO_TRACKS)){
                        Log.e("onPostExecute", "context"+ context.toString());
                        if(((ActionBarActivity) sContext).getSupportActionBar().getSelectedNavigationIndex()==0){
                            Log.d(TAG,"onPostExecute");
                            FragmentMapaTracker.setUpMapIfNeeded();
                            FragmentMapaTracker.centrarMapa();
                        }else{
                            FragmentHistorico.actualizarLista(sContext);
                        }
                    }
                    // Checked separately from the branch above: any result that is a key in
                    // Constantes.ERRORES shows its mapped message as a long toast.
                    if(Constantes.ERRORES.containsKey(result)){
                        Toast.makeText(context, Constantes.ERRORES.get(result), Toast.LENGTH_LONG).show();
                    }                
                }
                // Called even when the task started without showing progress; it then just fades
                // the content in over content that is already visible.
                showProgress(false);
                mLoadTrackTask = null;
            }
        };

        try{
            // Failures to start the task are only logged, so callers such as the timer task never
            // see them.
            mLoadTrackTask.execute((Void) null, null, null);
        }catch(Exception e){
            Log.e(TAG, "Error actualizando datos tracker");
            e.printStackTrace();
        }
    }
    
    private void cambiarNumeroTracks() {
        NumberPickerInAD alert = new NumberPickerInAD(this);
        alert.show();
    }


    /**
     * clic is the current stored value, and the negation is saved before the map is rebuilt so
     * that setUpMapIfNeeded sees the new setting.
     */
    private void verLineaTrackers(boolean clic) {
        Preferencias.setTracksUnidos(getApplicationContext(), !clic);
        FragmentMapaTracker.setUpMapIfNeeded();
        // As after a load, centring hands the new cluster manager to the map's camera listener.
        FragmentMapaTracker.centrarMapa();
    }
    /**
     * Shows the progress UI and hides the content.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = sContext.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before animating so the fade is seen in either
            // direction. The end listeners then set the final state: with show true, the status
            // view stays visible and the content becomes GONE.
            mUpdateStatusView.setVisibility(View.VISIBLE);
            mUpdateStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mUpdateStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mContenidoView.setVisibility(View.VISIBLE);
            mContenidoView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mContenidoView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mUpdateStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mContenidoView.setVisibility(show ? View.GONE : View.VISIBLE);

        }
    }


    /**
     * Returns a new task each call; AutoUpdateTracks schedules it on a Timer.
     */
    public TimerTask createTask(){
        return new TimerActualizar();
    }

    private class TimerActualizar extends TimerTask{
        @Override
        public void run() {
            // Timer runs tasks on its own background thread, so the refresh is posted to the UI
            // thread, where actualizarDatos builds its AsyncTask and touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Refreshes without the progress view so the content stays on screen
                        // during periodic updates.
                        actualizarDatos(sContext, tracker, ActMain.servidor, false);
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"Error en TimerActualizar");
                    }
                }
            });

        }
    }

}
