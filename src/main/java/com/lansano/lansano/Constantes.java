/*
 * Holds the app's shared constants: the reply codes that server calls and parsers pass around, a
 * map from those codes to message resources, alert codes mapped to a text and an icon, request
 * parameter names and actions, date patterns, and a few numeric settings. Datos checks ERRORES to
 * tell a failure code apart from a JSON body, so any code added there is passed through without
 * being parsed.
 */
package com.lansano.lansano;

import android.content.Context;

import java.util.HashMap;

public class Constantes {
	
	/**
	 * Maps each failure code to the string resource of its message.
	 * Datos.parsearRespuestaToTrackers returns any reply that is a key here unchanged instead of
	 * parsing it.
	 */
	static HashMap<String, Integer> ERRORES = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
	{
	    put(Constantes.RESP_SERV_BAD_CREDENTIALS, R.string.message_bad_credentials);
	    put(Constantes.RESP_SERV_CONNECTION_ERROR, R.string.message_connection_error);
	    put(Constantes.RESP_SERV_ERROR, R.string.message_error);
	    put(Constantes.RESP_SERV_URL_ERROR, R.string.message_url_error);
	    put(Constantes.NO_US_PW, R.string.message_no_us_pw);
	    put(Constantes.NO_CONEXION, R.string.connection_error);
	    put(Constantes.RESP_SERV_NO_TRACKS, R.string.message_no_tracks);
	    
	}};
	
	/**
	 * Maps an alert code to a pair of resource ids, text first and drawable second; code "0" has 0
	 * in the drawable slot.
	 */
	static HashMap<String, int[]> ALERTAS = new HashMap<String, int[]>() {
		private static final long serialVersionUID = 1L;
		{
			put("0", new int[]{R.string.has_alert, 0});
			put("10", new int[]{R.string.low_battery, R.drawable.bateria_baja});
	}};
	
    /**
     * Picks a date pattern from the device locale: any locale string starting with "es" gets the
     * day-first pattern, and every other locale gets the month-first one. In SimpleDateFormat the
     * doubled single quote prints a literal apostrophe before the two-digit year.
     */
    public static String getFormatDate(Context mContext){
    	String lang = mContext.getResources().getConfiguration().locale.toString(); 
    	String formatDate = "";
    	if(lang.startsWith("es"))
    		formatDate = "d MMM, yy";
    	else 
    		formatDate = "MMM d, ''yy";
    	return formatDate;
    }
	
	public static final String NO_CONEXION = "NO_CONEXION";
	
	public static final String RESP_SERV_BAD_CREDENTIALS = "Bad credentials";
	public static final String RESP_SERV_CONNECTION_ERROR = "connection_error";
	public static final String RESP_SERV_ERROR = "error";
	public static final String RESP_SERV_URL_ERROR = "url_error";
	public static final String RESP_SERV_OK = "ok";
	public static final String NO_US_PW = "no_us_pw";
	/**
	 * This is the literal text "null", which parsearRespuestaToTracks compares the raw reply
	 * against to detect a query with no tracks.
	 */
	protected static final String RESP_SERV_NO_TRACKS = "null";

	public static final String URL_LANSANO = "http://tracker-server.example/track/androidapp.php?";
		
	static final String KEY_TYPE_QUERY = "type_query";
	public static final String FROM_DATE = "fromdate";
	public static final String FROM_TIME = "fromtime";
	public static final String TO_DATE = "todate";
	public static final String TO_TIME = "totime";
	
	static final String PARAM1 = "param1";
	static final String PARAM2 = "param2";
	static final String PARAM3 = "param3";
	static final String USER = "user";
	static final String PASSWORD = "password";
	static final String ACTION_All_LAST = "all_last";
	static final String ACTION_LAST = "last";
	static final String ACTION_LASTN = "lastn";
	static final String ACTION_QUERY_BETWEEN = "between";
	
	public static final String formatDateServer = "yyyy-MM-dd";
	public static final String formatHourServer = "HH:mm:ss";
	public static final String formatHour = "HH:mm";
	
	static final String SENDER_ID = "YOUR_SENDER_ID"; 

    static final String SERVER_URL = "http://tracker-server.example/track/gcm";
    /**
     * 30000 ms is 30 seconds.
     */
    public static final long PERIOD_AUTOUPDATE_IN_MILLISECONDS = 30000;
	
    public static final float AZUL_LANSANO = 220.f;
    
    public static final String KEY_STATE_TRACKS_UNIDOS = "STATE_TRACKS_UNIDOS";
    
    public static final String KEY_UPDATE_AUTOMATICALLY_MAIN = "ALARM_MAIN_ACTIVE";
    
    /**
     * About 57.2958; getAngle in Datos multiplies radians by it to get degrees.
     */
    public static final double DEGREES_PER_RADIAN = 180.0 / Math.PI;

}
