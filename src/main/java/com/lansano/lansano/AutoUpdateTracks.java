/*
 * Switches a periodic refresh for ActTracker on and off with a persisted preference.
 * enableIfEnabled must run first, since it sets the context and preferences that the toggle and
 * the disable paths use. The map-loaded callback installs a camera listener that ends auto-update
 * permanently when the zoom departs from its value at load time. When joined tracks are enabled,
 * the same listener also pushes the camera bearing to the map fragment to rotate its markers.
 */
package com.lansano.lansano;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Timer;

public class AutoUpdateTracks {


	private static Timer  myTimer;
	static boolean update;
	static Context context;
	private static SharedPreferences prefs;



	/**
	 * Called from ActTracker.onStart: it reloads the stored flag and restarts the timer when the
	 * flag is on.
	 */
	public static void enableIfEnabled(Context context){
		Log.e("AutoUpdateTracks", "enableIfEnabled") ;
		AutoUpdateTracks.context=context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		update = prefs.getBoolean(Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, false);
		if(update)
		enableAutoUpdate();
		
	}

	/**
	 * Flips the state from the in-memory flag, writing the preference in both directions.
	 */
	static void cambiarEstadoAlarma(){
		Log.e("AutoUpdateTracks", "cambiarEstadoAlarma ");
		if(update){
			disableAutoUpdatePermanently();
		}else{
			prefs.edit().putBoolean(Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, true).commit();
			enableAutoUpdate();
		}
	}
	/**
	 * Each call replaces myTimer with a new Timer whose first run comes one full period later.
	 */
	static void enableAutoUpdate(){
		Log.e("AutoUpdateTracks", "enableAutoUpdate ");
		update=true;
		myTimer = new Timer();
		myTimer.scheduleAtFixedRate(new ActTracker().createTask(), Constantes.PERIOD_AUTOUPDATE_IN_MILLISECONDS, Constantes.PERIOD_AUTOUPDATE_IN_MILLISECONDS);
	}
	static void disableAutoUpdatePermanently(){
		Log.e("AutoUpdateTracks", "disableAutoUpdatePermanently");
		prefs.edit().putBoolean(Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, false).commit();
		disableAutoUpdate();
	}
	/**
	 * Called from ActTracker.onStop; the flag is cleared but the preference stays, so the next
	 * onStart restores the timer.
	 */
	static void disableAutoUpdate(){
		Log.e("AutoUpdateTracks", "disableAutoUpdate"); 
		update=false;
		if(myTimer!=null){
			myTimer.cancel(); 
		}else{
			Log.e("AutoUpdateTracks", "myTimer null");
		}
	}

	/**
	 * Builds the callback that runs once the map has loaded. At that point it records the zoom and
	 * installs a MultiListener holding the camera listener and the cluster manager.
	 */
	public static OnMapLoadedCallback instanciarCallback(final GoogleMap mMap, final ClusterManager<Track> mClusterManager){
		return new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				final float zoom =  mMap.getCameraPosition().zoom;
				MultiListener ml = new MultiListener();
				OnCameraChangeListener listenerCamera = new OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition arg0) {
						Log.e("AutoUpdateTracks", "Camera by user"); 
                    	// Measured against the zoom recorded when the map loaded; the toast and
                    	// the disable happen only while update is still true, so only once until
                    	// auto-update is turned back on.
                    	if(zoom!=mMap.getCameraPosition().zoom){
                    		if(update){
                    		 Toast.makeText(context, context.getResources().getString(R.string.self_update_disabled), Toast.LENGTH_SHORT).show(); 
                    		 disableAutoUpdatePermanently();
                    		}
                    	}
                    	// Checked on every camera change. The bearing is saved in
                    	// FragmentMapaTracker.mapBearing before the markers are rotated to it.
                    	if(Preferencias.getTracksUnidos(context)){
                    		float bearing = mMap.getCameraPosition().bearing;
							FragmentMapaTracker.mapBearing = bearing;
                    		FragmentMapaTracker.girarMarkers(bearing);
                    		Log.e(getClass().getSimpleName(),"BEARING: "+bearing);
                    	}
					}
				};
				ml.mListeners.add(listenerCamera);
				ml.mListeners.add(mClusterManager); //The ClusterManager object
				mMap.setOnCameraChangeListener(ml);
			}};
	}
}
