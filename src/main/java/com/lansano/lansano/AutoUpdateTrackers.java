/*
 * Switches a periodic refresh for ActMain on and off, with its state persisted in shared
 * preferences. enableIfEnabled must be called first, since it sets the context and preferences
 * that the other methods use. The switch reads the in-memory flag and either stores true and
 * starts a Timer, or stores false and cancels it. instanciarCallback gives a map callback that,
 * once the map has loaded, turns the refresh off for good as soon as the user changes the zoom.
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

/**
 * Periodic refresh driven by tasks from ActMain. It uses the same preference key,
 * Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, as AutoUpdateTracks, so toggling either one changes
 * the stored state for both.
 */
public class AutoUpdateTrackers {


	private static Timer myTimer;
	/**
	 * True only between enableAutoUpdate and the next disable.
	 */
	static boolean update;
	static Context context;
	private static SharedPreferences prefs;

	public static void enableIfEnabled(Context context){
		Log.e("AutoUpdateTracks", "enableIfEnabled");
		AutoUpdateTrackers.context=context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		update = prefs.getBoolean(Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, false);
		if(update)
			enableAutoUpdate();
	}


	/**
	 * Decides from the in-memory flag rather than the stored preference.
	 */
	static void cambiarEstadoAlarma(){
		Log.e("AutoUpdateTrackers", "cambiarEstadoAlarma");
		if(update){
			disableAutoUpdatePermanently();
		}else{
			prefs.edit().putBoolean(Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, true).commit();
			enableAutoUpdate();
		}
	}
	/**
	 * The first run comes one full period after enabling, and later runs follow at a fixed rate.
	 * Each call makes a new Timer and overwrites myTimer, and disable cancels only the latest one.
	 */
	private static void enableAutoUpdate(){
		Log.e("AutoUpdateTrackers", "enableAutoUpdate");
		update=true;
		myTimer = new Timer();
		myTimer.scheduleAtFixedRate(new ActMain().createTask(), Constantes.PERIOD_AUTOUPDATE_IN_MILLISECONDS, Constantes.PERIOD_AUTOUPDATE_IN_MILLISECONDS);
	}
	static void disableAutoUpdatePermanently(){
		Log.e("AutoUpdateTrackers", "disableAutoUpdatePermanently");
		prefs.edit().putBoolean(Constantes.KEY_UPDATE_AUTOMATICALLY_MAIN, false).commit();
		disableAutoUpdate();
	}
	/**
	 * Leaves the preference unchanged, so the next enableIfEnabled starts the timer again; the
	 * permanent variant stores false first.
	 */
	static void disableAutoUpdate(){
		Log.e("AutoUpdateTrackers", "disableAutoUpdate");
		update=false;
		if(myTimer!=null){
			myTimer.cancel(); 
		}else{
			Log.e("AutoUpdateTrackers", "myTimer null");
		}
	}
	
	/**
	 * The zoom is captured once, when the map finishes loading. The MultiListener gets both the
	 * zoom watcher and the cluster manager and is installed as the map's single camera-change
	 * listener, so clustering still gets camera events.
	 */
	public static OnMapLoadedCallback instanciarCallback(final GoogleMap mMap, final ClusterManager<Track> mClusterManager){
        Log.e("AutoUpdateTrackers", "instanciarCallback");
        return new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            	final float zoom =  mMap.getCameraPosition().zoom;
                MultiListener ml = new MultiListener();
                ml.mListeners.add(new OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        Log.e("AutoUpdateTrackers", "onCameraChange"); 
                    	// Compares with the zoom at load time, not with the previous event. For
                    	// example, a map loaded at 12 and zoomed to 13 shows the toast and
                    	// disables the refresh; later events find update false and stay silent.
                    	if(zoom!=mMap.getCameraPosition().zoom){
                    		if(update){
                    		 Toast.makeText(context, context.getResources().getString(R.string.self_update_disabled), Toast.LENGTH_SHORT).show(); 
                    		 disableAutoUpdatePermanently();
                    		}
                    	}
                    }
                });
                ml.mListeners.add(mClusterManager); //The ClusterManager object
                mMap.setOnCameraChangeListener(ml);
            }};
    }
}
