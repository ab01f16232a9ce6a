/*
 * Fetches raw replies from the tracking server and parses the JSON into Tracker and Track objects
 * held in static lists. descargarUltimas and descargarTracker build the GET parameters and call
 * ServerUtilities.get, returning null if it throws IOException. parsearRespuestaToTrackers and
 * parsearRespuestaToTracks then fill listaTrackers or listaTracks and return a status code from
 * Constantes instead of throwing. descargarTracker reads the credentials from ActMain and the
 * query type and range from ActSetQuery, so those must be set before it is called.
 */
package com.lansano.lansano;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Datos {
	
	static final String TAG = "Datos";
	/**
	 * Tracks of the selected tracker. setListaTracks replaces the whole list, and both accessors
	 * are synchronized.
	 */
	private static ArrayList<Track> listaTracks;
	
	/**
	 * One Tracker per key of the last all-trackers reply, each holding only its first listed
	 * track.
	 */
	static ArrayList<Tracker> listaTrackers;
	
	/**
	 * Expects a JSON object whose values each have a "name" and a "tracks" array. On success it
	 * returns RESP_SERV_OK; a reply that is already a known error code comes back unchanged; any
	 * other failure becomes an error code.
	 */
	static String parsearRespuestaToTrackers(String respServer) {
		Log.i(TAG, "parsearRespuestaToTrackers");
		String respuesta = "";
		
		if(!Constantes.ERRORES.containsKey(respServer)){
			
			// Filled apart and then published, so the UI thread never reads a list being filled.
			ArrayList<Tracker> trackers = new ArrayList<Tracker>();
			JSONObject jUser;
			try {
				jUser = new JSONObject(respServer);
				Iterator<?> iTrackers = jUser.keys();
				while( iTrackers.hasNext() ){
				    String key = (String)iTrackers.next();
				    JSONObject jTracker = jUser.getJSONObject(key);
				    String trackerName = jTracker.getString("name");
				    // Throws JSONException when "tracks" is empty, which sends the whole reply to
				    // the error branch.
				    JSONObject jTrack = jTracker.getJSONArray("tracks").getJSONObject(0);
				    Track track = getTrackFromJSONObject(trackerName, jTrack);
				    ArrayList<Track> tracks = new ArrayList<Track>();
				    tracks.add(track);
				    Tracker tracker = new Tracker(trackerName, tracks);
				    trackers.add(tracker);
					Log.v("TRACKER", tracker.toString());
				}
				// The list is replaced only after every tracker has parsed, so a JSONException
				// leaves the previous list in place.
				listaTrackers = trackers;
				loguearListaTrackers();
				respuesta = Constantes.RESP_SERV_OK;
			} catch (JSONException e) {
				// A reply that is JSON but not tracker data is checked for an "error" field
				// containing "Bad credentials". If that field is missing, getString throws and the
				// result is RESP_SERV_ERROR.
				try {
					JSONObject jError = new JSONObject(respServer);
					if(jError.getString("error").contains(Constantes.RESP_SERV_BAD_CREDENTIALS))
						respuesta = Constantes.RESP_SERV_BAD_CREDENTIALS;
					else if(respServer.equals(Constantes.NO_CONEXION))
						respuesta =  Constantes.NO_CONEXION;
					else
						respuesta = Constantes.RESP_SERV_ERROR;
				} catch (JSONException e1) {
					e1.printStackTrace();
					respuesta = Constantes.RESP_SERV_ERROR;
				}
			}			
		} else
			respuesta = respServer;
		return respuesta;
	}
	
	/**
	 * Unlike the trackers parser, this keeps every element of each "tracks" array. The single
	 * tracks list gathers the tracks of all keys in the reply, and it is republished after each
	 * tracker.
	 */
	static String parsearRespuestaToTracks(String respServer) {
		String respuesta = "";
		ArrayList<Track> tracks = new ArrayList<Track>();
		JSONObject jUser;
		JSONArray jTracks;
		try {
			jUser = new JSONObject(respServer);
			Iterator<?> iTrackers = jUser.keys();
			while( iTrackers.hasNext() ){
				String key = (String)iTrackers.next();
				JSONObject jTracker = jUser.getJSONObject(key);
				String trackerName = jTracker.getString("name");
				jTracks = jTracker.getJSONArray("tracks");
				for(int j=0; j<jTracks.length(); j++){
					JSONObject jTrack = jTracks.getJSONObject(j);

					Track track = getTrackFromJSONObject(trackerName, jTrack);
					if(tracks.size() > 0){
						// Angle from this track's position to the previous track's, stored on this
						// track. The first track gets none.
						float angleTN = getAngle(track.getPosition(), tracks.get(tracks.size()-1).getPosition());

						// Only latitude is compared, and it must match exactly. A track at the
						// same latitude but a different longitude is also made transparent.
						if(Double.compare(tracks.get(tracks.size()-1).getPosition().latitude, track.getPosition().latitude) == 0){
							track.setAlpha(0.f);
						}else{
							track.setAlpha(1.f);
						}
						track.setAngleToNext(angleTN);
					}
					tracks.add(track);
				}
				setListaTracks(tracks);
				loguearListaTracks();
				Log.i("TRACKER", tracks.toString());
			}
			respuesta = Constantes.RESP_SERV_OK;
		} catch (JSONException e) {
			// new JSONObject("null") throws, so a reply of "null" lands here, and listaTracks is
			// set to the still-empty list.
			try{
				if(respServer.equals(Constantes.NO_CONEXION))
					respuesta = Constantes.NO_CONEXION;
				else if(respServer.equals(Constantes.RESP_SERV_NO_TRACKS)){
					setListaTracks(tracks);
					respuesta = Constantes.RESP_SERV_NO_TRACKS;
				} else
					respuesta = Constantes.RESP_SERV_ERROR;
			}catch(Exception e2){
				e2.printStackTrace();
				respuesta = Constantes.RESP_SERV_ERROR;
			}
		}
		return respuesta;
	}

	/**
	 * Builds one Track from the keys "time", "latitude", "longitude", "speed", "battery" (int),
	 * "alert" and "other". A missing key throws JSONException to the caller, while an unparseable
	 * time is only logged and leaves the date null.
	 */
	private static Track getTrackFromJSONObject(String trackerName, JSONObject jTrack) throws JSONException {
		String dateTrack = jTrack.getString("time");
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTrack);
		} catch (ParseException e) {
			Log.e(TAG, "Error al convertir la fecha");
			e.printStackTrace();
		}
		String latitude = jTrack.getString("latitude");
		String longitude = jTrack.getString("longitude");
		String speed = jTrack.getString("speed");
		int battery = jTrack.getInt("battery");
		String alert = jTrack.getString("alert");
		String other = jTrack.getString("other");
	    
	    return new Track(trackerName, date, latitude, longitude, speed, battery, alert, other);
	}
	
	private static void loguearListaTrackers() {
		Log.v("cargarDatos -Datos", listaTrackers.size() + " trackers:");
		for(int j=0; j<listaTrackers.size(); j++){
			Log.v("cargarDatos -Datos", "\n -- Tracker: " + listaTrackers.get(j).getTrackerName() + ", " + listaTrackers.get(j).getListaTracks().size() + " tracks");
			for(int k=0; k<listaTrackers.get(j).getListaTracks().size(); k++){
				Log.v("cargarDatos -Datos", "\n --- Track: " + listaTrackers.get(j).getListaTracks().get(k).toString() );
			}
		}
	}
	
	private static void loguearListaTracks() {
		Log.v("cargarDatos -Datos", "Tracks del tracker seleccionado:");
			for(int k=0; k<listaTracks.size(); k++){
				Log.v("cargarDatos -Datos", "\n --- Track: " + listaTracks.get(k).toString() );
			}
	}

	/**
	 * Returns the compass bearing from `from` to `to`, clockwise from north, in whole degrees. For
	 * example, two points on the equator with `to` further east give atan2(negative, 0) = -π/2,
	 * which negated is π/2, or 90.
	 */
	private static float getAngle(LatLng from, LatLng to) {
		double lat1 = (Math.PI*from.latitude)/180.;
		double lon1 = (Math.PI*from.longitude)/180.;
		double lat2 = (Math.PI*to.latitude)/180.;
		double lon2 = (Math.PI*to.longitude)/180.;
		double radianes = Math.atan2(Math.sin(lon1-lon2)*Math.cos(lat2), Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon1-lon2));
		// The sine term uses lon1-lon2, which flips the sign of atan2; negating it restores the
		// clockwise bearing.
		radianes = -radianes;
		// Moves negative angles into [0, 2π), so due west becomes -π/2 + 2π = 3π/2, or 270
		// degrees.
		if(radianes<0){
			radianes = 2*Math.PI + radianes;
		}
		double grados = radianes * Constantes.DEGREES_PER_RADIAN;

		// Rounding can turn a value just under 360 into 360, so results span 0 to 360 inclusive.
		return Math.round(grados);
	}
	

	/**
	 * Asks for the latest position of every tracker, using action all_last with the given
	 * credentials.
	 */
	public static String descargarUltimas(Context mContext, String servidor, String usuario, String password) {
		Log.d(TAG, "cargarUltimas");
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constantes.USER, usuario);
		params.put(Constantes.PASSWORD, password);
		params.put("action", Constantes.ACTION_All_LAST);				
		String resp = null;

		try {
			resp = ServerUtilities.get(mContext, servidor, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * param1 is the tracker name. A null or "lastn" query sends the count from Preferencias as
	 * param2. "between" sends param2 and param3, each a date and time joined by "+". Any other
	 * query value sends no action parameter.
	 */
	public static String descargarTracker(Context mContext, String servidor, String nombreTracker) {
		
		String us = ActMain.usuario;
		String pw = ActMain.password;
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constantes.USER, us);
		params.put(Constantes.PASSWORD, pw);
		params.put(Constantes.PARAM1, nombreTracker);
		
		String query = ActSetQuery.query;
		if(query == null || query.equals(Constantes.ACTION_LASTN)){ 
			Log.d(TAG, "Last N"); 
			params.put(Constantes.PARAM2, String.valueOf(Preferencias.getNumeroTracks(mContext)));
			params.put("action", Constantes.ACTION_LASTN);
		} else if(query.equals(Constantes.ACTION_QUERY_BETWEEN)){
			Log.d(TAG, "Between");
			String fromDate = ActSetQuery.getFromDateForServer();
			String fromTime = ActSetQuery.getFromTimeForServer();
			String toDate = ActSetQuery.getToDateForServer();
			String toTime = ActSetQuery.getToTimeForServer();
			params.put(Constantes.PARAM2, fromDate+"+"+fromTime);
			params.put(Constantes.PARAM3, toDate+"+"+toTime);
			params.put("action", Constantes.ACTION_QUERY_BETWEEN);
		}
		// Copy of the parameters with the password masked, for logging only
		Map<String, String> paramsLog = new HashMap<String, String>(params);
		paramsLog.put(Constantes.PASSWORD, "***");
		Log.d(TAG, "Params: " + paramsLog.toString());
		
		String resp = null;
		try {
			resp = ServerUtilities.get(mContext, servidor, params);
		} catch (IOException e) {
			if(mContext != null)
				Log.e(TAG, "context" + mContext);
			if(servidor != null)
				Log.e(TAG, "servidor" + servidor);
			if(params != null)
				Log.e(TAG, "params" + paramsLog);
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Synchronized on the class together with setListaTracks, so a reader sees the reference last
	 * published by the parser. The list itself is shared, not copied.
	 */
	public static synchronized ArrayList<Track> getListaTracks() {
		return listaTracks;
	}
	
	public static synchronized void setListaTracks(ArrayList<Track> listaTracks) {
		Datos.listaTracks = listaTracks;
	}

}
