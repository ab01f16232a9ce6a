/*
 * Stores login data, a server URL, the number of tracks to query, the joined-tracks flag and two
 * map types in Android SharedPreferences, each group in its own private preferences file. The map
 * types are also kept in static fields so map code can read them without a Context. The guardar
 * methods update the store and the field together. The leer methods must be called to load saved
 * values into those fields after a restart. When nothing has been saved, readers return an empty
 * string, false, or the default written in the call.
 */
package com.lansano.lansano;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

public abstract class Preferencias {   
		
	/**
	 * Map type for the detail map. It starts as the normal type and changes only through
	 * guardarTipoDeMapaDetalle or leerTipoDeMapaDetalle.
	 */
	static int tipoMapaDetalle=GoogleMap.MAP_TYPE_NORMAL;		
	static int tipoMapa=GoogleMap.MAP_TYPE_NORMAL;
	
	
	/**
	 * Writes server, user and password as one group in the "login" file; commit() writes
	 * synchronously, so the values are stored when this returns.
	 */
	@SuppressWarnings("static-access")
	static void setServUsPw(Context context,String servLogin, String usLogin, String pwLogin) {
		SharedPreferences prefs=context.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("servidor",servLogin);
		editor.putString("usuario",usLogin);
		editor.putString("password",pwLogin); 
		editor.commit();
	}
	
	/**
	 * The URL is kept apart from the "login" group, so setServUsPw does not overwrite it.
	 */
	@SuppressWarnings("static-access")
	static void setServStored(Context context,String serv) {
		SharedPreferences prefs=context.getSharedPreferences("url_servidor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("url_servidor",serv);
		editor.commit();
	}
	@SuppressWarnings("static-access")
	static String getServStored(Context context) {		
		return context.getSharedPreferences("url_servidor",Context.MODE_PRIVATE).getString("url_servidor","");
	}
	
	/**
	 * Reads the server saved by setServUsPw, not the one from setServStored.
	 */
	@SuppressWarnings("static-access")
	static String getServ(Context context) {		
		return context.getSharedPreferences("login",Context.MODE_PRIVATE).getString("servidor", "");
	}
	
	@SuppressWarnings("static-access")
	static String getUs(Context context) {		
		return context.getSharedPreferences("login",Context.MODE_PRIVATE).getString("usuario", "");
	}
	@SuppressWarnings("static-access")
	static String getPw(Context context) {		
		return context.getSharedPreferences("login",Context.MODE_PRIVATE).getString("password", "");
	}
	public static void guardarNumeroTracksAConsultar(Context context,int nt){
		SharedPreferences prefs=context.getSharedPreferences("nTracks", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("nTracks",nt);				 
		editor.commit();
	}
	public static void guardarTipoDeMapa(Context context,int tipoMapa){
		SharedPreferences prefs=context.getSharedPreferences("tipoMapa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("tipoMapa",tipoMapa);
		// The static field is updated before the commit, so code reading Preferencias.tipoMapa
		// sees the new value at once.
		Preferencias.tipoMapa=tipoMapa;		
		editor.commit();
	}
	public static void guardarTipoDeMapaDetalle(Context context,int tipoMapaDetalle){
		SharedPreferences prefs=context.getSharedPreferences("tipoMapaDetalle", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt("tipoMapaDetalle",tipoMapaDetalle);
		Preferencias.tipoMapaDetalle=tipoMapaDetalle;		
		editor.commit();
	}
	static void leerTipoDeMapa(Context context){
		try{    
			SharedPreferences prefs=context.getSharedPreferences("tipoMapa", Context.MODE_PRIVATE);
			// Uses the normal map type when nothing was saved; if reading throws, the static field
			// keeps its previous value.
			int tipoMapa=prefs.getInt("tipoMapa",GoogleMap.MAP_TYPE_NORMAL);
			Preferencias.tipoMapa=tipoMapa;
		}catch (Exception e){e.printStackTrace();
		}	
	}
	static void leerTipoDeMapaDetalle(Context context){
		try{    
			SharedPreferences prefs=context.getSharedPreferences("tipoMapaDetalle", Context.MODE_PRIVATE);
			int tipoMapaDetalle=prefs.getInt("tipoMapaDetalle",GoogleMap.MAP_TYPE_NORMAL);
			Preferencias.tipoMapaDetalle=tipoMapaDetalle;
		}catch (Exception e){e.printStackTrace();
		}	
	}
	
	@SuppressWarnings("static-access")
	static int getNumeroTracks(Context context) {
		int numeroTracks=0;				
		try{
			// 5 is used when no count was saved; the initial 0 is returned only when the read
			// throws.
			numeroTracks=context.getSharedPreferences("nTracks",Context.MODE_PRIVATE).getInt("nTracks",5);		
		}catch(Exception e){e.printStackTrace();}
		
	    return numeroTracks;
	}
	
	@SuppressWarnings("static-access")
	static void setLastUs(Context context,String us) {
		// Uses the same key "usuario" as the login group, but in the separate "last_usuario" file,
		// so it is independent of getUs.
		SharedPreferences prefs=context.getSharedPreferences("last_usuario", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("usuario",us); 		
		editor.commit();
	}
	
	@SuppressWarnings("static-access")
	static boolean getTracksUnidos(Context context) {		
		// Stays false until setTracksUnidos stores true; TrackRenderer reads this to decide
		// whether to draw arrow markers.
		return context.getSharedPreferences("tracks_unidos",Context.MODE_PRIVATE).getBoolean("tracks_unidos",false);
	}
	
	@SuppressWarnings("static-access")
	static void setTracksUnidos(Context context,boolean tracksUnidos) {
		SharedPreferences prefs=context.getSharedPreferences("tracks_unidos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("tracks_unidos",tracksUnidos); 		
		editor.commit();
	}
	
	@SuppressWarnings("static-access")
	static String getLastUs(Context context) {		
		return context.getSharedPreferences("last_usuario",Context.MODE_PRIVATE).getString("usuario","");
	}
}
