/*
 * Sets how each Track marker looks when the clustering library draws it, depending on which screen
 * the renderer was created for, and frames the map around a set of points. On the trackers map
 * every item gets the plain blue marker. On the single-tracker map, when joined tracks are
 * enabled, it draws rotated, faded arrows and marks the newest and oldest entries of
 * Datos.getListaTracks() with blue pins. centrarMapa fits the camera to the bounds, then registers
 * the auto-update callback that matches the screen.
 */
package com.lansano.lansano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Date;

public class TrackRenderer extends DefaultClusterRenderer<Track> {
	/**
	 * Simple class name of the owning fragment; it is compared with FragmentOfMapOfTrackers and
	 * FragmentMapaTracker to choose styling and callbacks.
	 */
	private String clase;
	private GoogleMap mMap;
	private Context context;
	private ClusterManager<Track> mClusterManager;
	public TrackRenderer(Context context, String clase,GoogleMap mMap,ClusterManager<Track> mClusterManager) {
		super(context, mMap, mClusterManager);
		this.clase=clase;
		this.mMap=mMap;
		this.context=context;		
		this.mClusterManager=mClusterManager;
	}
	
	@Override
	protected void onBeforeClusterItemRendered(Track track, MarkerOptions markerOptions) {
		String tit=track.getTrackerName();						
		
		if(clase.equals(FragmentOfMapOfTrackers.class.getSimpleName())){
			markerOptions.position(track.getPosition())						
						.icon(BitmapDescriptorFactory.defaultMarker(Constantes.AZUL_LANSANO));				
		}else{
			if(Preferencias.getTracksUnidos(context)){													
				BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.arrow).getCurrent();								
				// The arrow image is scaled to 50 by 70 pixels. The anchor (0.5, 0.8) places the
				// map point at the horizontal centre, 80% of the way down the image.
				Bitmap bitmapEscalado=Bitmap.createScaledBitmap(bd.getBitmap(), 50, 70, false);						
				markerOptions
						.position(track.getPosition())
						.icon(BitmapDescriptorFactory.fromBitmap(bitmapEscalado))
						.anchor(0.5f, 0.8f)
						.rotation(track.getAngleToNext())
						.alpha(track.getAlpha());
				// The map's bearing is subtracted from the angle, so angleToNext 90 with bearing
				// 30 gives a rotation of 60.
				if(FragmentMapaTracker.mapBearing!=0){
					markerOptions.rotation(track.getAngleToNext()-FragmentMapaTracker.mapBearing);
				}
			
				//Indico en el mapa cual es el primer y el ultimo track
				Date oldDate=Datos.getListaTracks().get(Datos.getListaTracks().size()-1).getDateTrack();
				// Index 0 is treated as the newest and the last index as the oldest, so the shared
				// list is expected newest first. Dates must match exactly, and a track equal to
				// neither keeps its arrow.
				Date newDate=Datos.getListaTracks().get(0).getDateTrack();
							
				//El track mas reciente va opaco y el mas antiguo semitransparente y sin rotar
				if(track.getDateTrack().compareTo(newDate)==0){
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(Constantes.AZUL_LANSANO)).alpha(1.0f);
				}else if(track.getDateTrack().compareTo(oldDate)==0){
					// The oldest point is reset to rotation 0, overriding the angle set above.
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(Constantes.AZUL_LANSANO)).alpha(0.5f).rotation(0.0f);
				}
				
			}else{
				markerOptions.position(track.getPosition())				
				.icon(BitmapDescriptorFactory.defaultMarker(Constantes.AZUL_LANSANO));
			}
		}
		
		// The title is set in every branch before the default renderer finishes the options.
		markerOptions.title(tit);		
		super.onBeforeClusterItemRendered(track, markerOptions);
	}
	void centrarMapa(LatLngBounds.Builder builderLatLngBounds){
		Log.i("TrackRenderer","Mapa centrado");
		LatLngBounds bounds = builderLatLngBounds.build();
		DisplayMetrics metrics = new DisplayMetrics();		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// separacion en px: el 10% del ancho de pantalla
		int padding=(int) Math.round(metrics.widthPixels*0.1);
		// On a screen 1080 pixels wide, round(108.0) gives 108 pixels of padding.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		// This move is the app's, not the user's: the zoom listener is registered again below.
		mMap.setOnCameraChangeListener(null);
		// moveCamera jumps to the bounds at once; animateCamera with the same update then targets
		// that same view.
		mMap.moveCamera(cu);
		mMap.animateCamera(cu);			
		
		//Registro el callback de actualizacion segun el mapa que se muestra
		if(clase.equals(FragmentMapaTracker.class.getSimpleName())){
			// Only these two screens get a map-loaded callback; for any other clase, whatever
			// callback was set before stays in place.
			mMap.setOnMapLoadedCallback(AutoUpdateTracks.instanciarCallback(mMap,mClusterManager));			
		}else if(clase.equals(FragmentOfMapOfTrackers.class.getSimpleName())){
			mMap.setOnMapLoadedCallback(AutoUpdateTrackers.instanciarCallback(mMap,mClusterManager));
		}
	} 
	
		
}
