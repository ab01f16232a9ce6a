/*
 * Login screen and launcher: it fills user, password and server from the saved preferences, and on
 * a tap checks that both fields have text. It then downloads and parses the last positions in an
 * AsyncTask. On success it hands the credentials to ActMain's static fields, saves them and opens
 * ActMain; a failure that is a key of Constantes.ERRORES shows that message. The server URL is
 * held statically, so setServidor can change it from outside the activity.
 */
package com.lansano.lansano;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Login screen and the app's launcher: user, password and the server URL, which
 * DialogSelectServer sets through setServidor. A login that succeeds opens ActMain.
 */
public class ActLogin extends ActionBarActivity {

	private static final String TAG = "ActLogin";
	/**
	 * Static, so it outlives the activity: onCreate reads the saved server only while this is
	 * still null, and a URL set through setServidor is kept across recreation.
	 */
	private static String servidor;
	/**
	 * Static so the static setServidor can relabel it; it points at the view found by the latest
	 * onCreate, and setServidor skips it while it is null.
	 */
	private static TextView tvServidor;
	private EditText etUsuario, etPassword;
	/**
	 * Holds the running login from execute until onPostExecute sets it back to null.
	 */
	static AsyncTask<Void, Void, String> mLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etUsuario = (EditText) findViewById(R.id.etUsuario);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvServidor = (TextView) findViewById(R.id.tvServidor);

		// The stored login fills the fields; with no stored server the default one is used.
		etUsuario.setText(Preferencias.getUs(this));
		etPassword.setText(Preferencias.getPw(this));
		String guardado = Preferencias.getServ(this);
		// Example: with servidor null and "" saved, URL_LANSANO is used; a saved URL is used
		// instead; a servidor already set is kept over both.
		if (servidor == null)
			servidor = guardado.equals("") ? Constantes.URL_LANSANO : guardado;
		setServidor(servidor);

		findViewById(R.id.bServidor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogSelectServer().show(getSupportFragmentManager(), "dss");
			}
		});
		findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * Sets the server URL that the screen shows and uses.
	 */
	static void setServidor(String serv) {
		servidor = serv;
		if (tvServidor != null)
			tvServidor.setText(serv);
	}

	private void login() {
		// Copied into finals so the background work uses the values from the moment of the tap,
		// even if setServidor runs meanwhile.
		final String serv = servidor;
		final String usuario = etUsuario.getText().toString();
		final String password = etPassword.getText().toString();
		// An empty user or password shows the NO_US_PW message and sends no request.
		if (usuario.equals("") || password.equals("")) {
			Toast.makeText(this, Constantes.ERRORES.get(Constantes.NO_US_PW), Toast.LENGTH_LONG).show();
			return;
		}
		Log.i(TAG, "login " + usuario + " en " + serv);
		mLoginTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				// Runs off the UI thread; the result is either RESP_SERV_OK or a result key, as
				// DatosTest checks.
				String respuestaHttp = Datos.descargarUltimas(getApplicationContext(), serv, usuario, password);
				return Datos.parsearRespuestaToTrackers(respuestaHttp);
			}

			@Override
			protected void onPostExecute(String result) {
				if (Constantes.RESP_SERV_OK.equals(result)) {
					// ActMain reads these statics for every refresh, so they are set before it
					// starts.
					ActMain.servidor = serv;
					ActMain.usuario = usuario;
					ActMain.password = password;
					// Saved only after a success, so the next onCreate refills the fields with the
					// last login that worked.
					Preferencias.setServUsPw(getApplicationContext(), serv, usuario, password);
					startActivity(new Intent(ActLogin.this, ActMain.class));
				} else if (Constantes.ERRORES.containsKey(result)) {
					Toast.makeText(ActLogin.this, Constantes.ERRORES.get(result), Toast.LENGTH_LONG).show();
				}
				mLoginTask = null;
			}
		};
		mLoginTask.execute();
	}
}
