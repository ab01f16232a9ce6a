package com.lansano.lansano;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * HTTP access to the tracker server. When it cannot ask, it answers a key of Constantes.ERRORES.
 */
public class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	/**
	 * GET to servidor (a URL that ends in '?') with the params as key=value joined by '&', values
	 * as given. Answers the response body.
	 */
	static String get(Context context, String servidor, Map<String, String> params) throws IOException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected())
			return Constantes.NO_CONEXION;

		StringBuilder query = new StringBuilder(servidor);
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > servidor.length())
				query.append('&');
			query.append(param.getKey()).append('=').append(param.getValue());
		}
		URL url;
		try {
			url = new URL(query.toString());
		} catch (MalformedURLException e) {
			Log.e(TAG, "URL no válida: " + servidor);
			return Constantes.RESP_SERV_URL_ERROR;
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
				body.append(line);
			in.close();
			return body.toString();
		} catch (IOException e) {
			Log.e(TAG, "Error de conexión con " + servidor, e);
			return Constantes.RESP_SERV_CONNECTION_ERROR;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
