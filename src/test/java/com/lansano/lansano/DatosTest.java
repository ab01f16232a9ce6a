/*
 * Robolectric tests that call Datos and ServerUtilities the way the screens do, against the local
 * tracker server from App.serverUrl. That server is started once and read from
 * stubs/server/trackers.txt. The tests check the parsed fields of the last positions, the last-N
 * query for one tracker, and that each failure comes back as a key of Constantes.ERRORES. The
 * tests share static state in Datos, ActMain and ActSetQuery, so each one sets what it reads.
 */
package com.lansano.lansano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** Datos and ServerUtilities against the stand-in tracker server, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DatosTest {
    /**
     * The Robolectric application, whose ConnectivityManager the last test changes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lastPositionOfEachTrackerParses() {
        String answer = Datos.descargarUltimas(context, App.serverUrl(), "demo", "demo");
        assertEquals(Constantes.RESP_SERV_OK, Datos.parsearRespuestaToTrackers(answer));
        // The count and the values below come from trackers.txt, so a change to either needs the
        // other to match.
        assertEquals(3, Datos.listaTrackers.size());
        Track van = Datos.listaTrackers.get(0).getListaTracks().get(0);
        assertEquals("Van", van.getTrackerName());
        assertEquals(7, van.getBattery());
        assertEquals("10", van.getAlert());
        assertEquals(40.4189214, van.getPosition().latitude, 0);
        // Date.toString uses the JVM's default time zone, so this string expects it to be UTC.
        assertEquals("Wed Dec 02 19:40:00 UTC 2026", van.getDateTrack().toString());
    }

    @Test
    public void lastNSendsTrackerAndNumberAndTurnsEachTowardTheNext() {
        // descargarTracker takes no credentials, so the statics that it reads are set first, with
        // the query type and the number of tracks.
        ActMain.usuario = "demo";
        ActMain.password = "demo";
        ActSetQuery.query = Constantes.ACTION_LASTN;
        // Asks for 3 positions, which the size check below expects.
        Preferencias.guardarNumeroTracksAConsultar(context, 3);
        String answer = Datos.descargarTracker(context, App.serverUrl(), "Car");
        assertEquals(Constantes.RESP_SERV_OK, Datos.parsearRespuestaToTracks(answer));
        assertEquals(3, Datos.getListaTracks().size());
        assertEquals("Wed Dec 02 17:55:00 UTC 2026", Datos.getListaTracks().get(0).getDateTrack().toString());
        // On day 2 the car drives east, slightly south: each older position points that way.
        float angle = Datos.getListaTracks().get(1).getAngleToNext();
        // The bounds accept a heading between east (90) and south-east (135).
        assertTrue("" + angle, angle > 90 && angle < 135);

        answer = Datos.descargarTracker(context, App.serverUrl(), "Boat");
        // A tracker with no tracks in the file gives RESP_SERV_NO_TRACKS and an empty list, not
        // Car's leftovers.
        assertEquals(Constantes.RESP_SERV_NO_TRACKS, Datos.parsearRespuestaToTracks(answer));
        assertEquals(0, Datos.getListaTracks().size());
    }

    @Test
    public void failuresComeBackAsKeysOfErrores() throws Exception {
        String answer = Datos.descargarUltimas(context, App.serverUrl(), "demo", "wrong");
        assertEquals(Constantes.RESP_SERV_BAD_CREDENTIALS, Datos.parsearRespuestaToTrackers(answer));

        int closedPort;
        // Binding port 0 and closing the socket gives a free port that nothing listens on, so the
        // connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        answer = Datos.descargarUltimas(context, "http://127.0.0.1:" + closedPort + "/track/androidapp.php?", "demo", "demo");
        assertEquals(Constantes.RESP_SERV_CONNECTION_ERROR, Datos.parsearRespuestaToTrackers(answer));

        // A string without a scheme makes new URL throw, and the call answers RESP_SERV_URL_ERROR.
        answer = Datos.descargarUltimas(context, "tracker server", "demo", "demo");
        assertEquals(Constantes.RESP_SERV_URL_ERROR, Datos.parsearRespuestaToTrackers(answer));

        // With no active network, get answers NO_CONEXION before it builds any URL; this step
        // comes last because the change lasts for the rest of the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        answer = Datos.descargarUltimas(context, App.serverUrl(), "demo", "demo");
        assertEquals(Constantes.NO_CONEXION, Datos.parsearRespuestaToTrackers(answer));
        assertTrue(Constantes.ERRORES.containsKey(Constantes.NO_CONEXION));
    }
}
