/*
 * Shows the positions of one tracker on a Google map, drawing each Track as a clustered marker
 * through a ClusterManager and TrackRenderer, optionally joined by a blue polyline in list order.
 * The map, the manager, the renderer and the Context live in static fields, so other classes can
 * call the static methods once onViewCreated has stored the map and the activity. onViewCreated
 * rebuilds the markers with setUpMapIfNeeded and then schedules centring with centrarMapa.
 * girarMarkers and quitarMarkersRepetidos work on markers the renderer has drawn, so
 * setUpMapIfNeeded must have run before them. Tapping a marker opens a dialog, and tapping a
 * cluster shows a toast.
 */
package com.lansano.lansano;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Date;
import java.util.Iterator;

public class FragmentMapaTracker extends SupportMapFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static String TAG = "FragmentMapaTracker";

    /**
     * Created anew on each setUpMapIfNeeded run. centrarMapa, girarMarkers and
     * quitarMarkersRepetidos look up markers and tracks through it.
     */
    private static TrackRenderer trackRenderer;
    public static float mapBearing;
    private static FragmentMapaTracker fragment;
    /**
     * Context used to build the manager and the renderer, to format dates and to show dialogs and
     * toasts. The item listener casts it to FragmentActivity.
     */
    private static Context activity;

    /**
     * Returns one shared instance. The first call creates it and stores sectionNumber in its
     * arguments; every later call returns that same fragment and ignores its argument.
     */
    public static Fragment newInstance(int sectionNumber) {
        Log.d(TAG, "newInstance");
        if (fragment == null) {
            fragment = new FragmentMapaTracker();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Retaining the instance keeps this fragment object alive when the activity is re-created,
     * instead of building a new one.
     */
    public void onResume(){
        this.setRetainInstance(true);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fr_tracker_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        // setUpMapIfNeeded reads the static mMap and activity, so they must be assigned before that
        // call.
        mMap = this.getMap();
        activity = getActivity();
        Log.e(TAG, String.valueOf(mMap));
        setUpMapIfNeeded();
        // A new view has a new map, so positions that are already loaded are centred again.
        centrarMapa();
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // One item toggles the joined view, so its title names the action that undoes the current
        // preference: restore when tracks are joined, join otherwise.
        MenuItem itemUniRest = menu.findItem(R.id.action_ver_unidos);

        if(Preferencias.getTracksUnidos(getActivity()))
            itemUniRest.setTitle(getString(R.string.action_restore_view));
        else
            itemUniRest.setTitle(getString(R.string.action_ver_unidos));

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Set in onViewCreated and read by every static method here.
     */
    static GoogleMap mMap;
    static ClusterManager<Track> mClusterManager;

    /**
     * Rebuilds the whole map layer from Datos.getListaTracks(): a fresh manager and renderer, the
     * map type from Preferencias, an optional polyline, then one cluster item per track. Does
     * nothing while the map is null or the list is null or empty.
     */
    public static void setUpMapIfNeeded() {
        Log.d(TAG, "setUpMapIfNeeded");
        // Once we have a GoogleMap, we can add overlays, markers, or lines
        if ((mMap != null) && (Datos.getListaTracks() != null) && (Datos.getListaTracks().size() > 0) ) {
            // Si tenemos al menos un punto...
            Log.i(TAG, "setUpMapIfNeeded, para " +
                    ActTracker.tracker + " " + Datos.getListaTracks().size() + " posiciones.");

            // ClusterManager
            String clase = FragmentMapaTracker.class.getSimpleName();
            // The manager that is replaced may still be drawing: emptied, it takes its markers away.
            if (mClusterManager != null) {
                mClusterManager.clearItems();
                mClusterManager.cluster();
            }
            // The new manager and renderer are built before mMap.clear(), and the polyline and
            // items are added after it, so the clear only removes what earlier runs drew.
            mClusterManager = new ClusterManager<Track>(activity, mMap);
            mClusterManager.clearItems();
            mClusterManager.getClusterMarkerCollection().clear();
            trackRenderer = new TrackRenderer(activity, clase, mMap, mClusterManager);

            mMap.setMapType(Preferencias.tipoMapaDetalle);
            // Routing map marker taps to the manager lets it call the three listeners set below.
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.clear();
            mClusterManager.setOnClusterItemClickListener(FragmentMapaTracker.listenerClusterItem);
            mClusterManager.setOnClusterClickListener(FragmentMapaTracker.listenerClusterClick);
            mClusterManager.setOnClusterInfoWindowClickListener(FragmentMapaTracker.listenerOnClusterInfoWindowClick);
            mClusterManager.setRenderer(trackRenderer);
            if (Preferencias.getTracksUnidos(activity)) {
                PolylineOptions po = new PolylineOptions().width(3).color(Color.BLUE);
                for (Track track : Datos.getListaTracks()) {
                    po.add(track.getPosition());
                }
                mMap.addPolyline(po);
            }

            for (Track track : Datos.getListaTracks()) {
                mClusterManager.addItem(track);
            }
            // Clustering runs once after all items are in, so the renderer places markers for the
            // complete set.
            mClusterManager.cluster();
        }
    }

    /**
     * Bounds cover every track position. Centring waits for the map to finish loading, and any
     * exception from the renderer is only printed. Setting the callback replaces any earlier load
     * callback. Does nothing while no track list is loaded.
     */
    static void centrarMapa() {
        if (Datos.getListaTracks() == null)
            return;
        final LatLngBounds.Builder builderLatLngBounds = new LatLngBounds.Builder();
        for (Track track : Datos.getListaTracks()) {
            builderLatLngBounds.include(track.getPosition());
        }

        // The builder is final so the callback can read it later. With a null map nothing is
        // scheduled.
        if (mMap != null) {
            // Centrar el mapa cuando termine de cargarse.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try{
                    trackRenderer.centrarMapa(builderLatLngBounds);
                    } catch (Exception e) { e.printStackTrace();}
                }
            });
        }
    }
    /**
     * Opens DialogInfoMarker for the tapped track with false as its second argument; the trackers
     * map passes true. Returning true marks the tap as handled.
     */
    private static ClusterManager.OnClusterItemClickListener<Track> listenerClusterItem =
            new ClusterManager.OnClusterItemClickListener<Track>() {
                @Override
                public boolean onClusterItemClick(Track item) {
                    Log.i(this.getClass().getSimpleName(), "onClusterItemClick");
                    DialogInfoMarker dim = new DialogInfoMarker(item, false);
                    dim.show(((FragmentActivity) activity).
                            getSupportFragmentManager(), "dim");
                    return true;
                }
            };

    /**
     * Toasts the number of tracks in the cluster with the customized dates of its first and last
     * items, in the order the cluster's collection iterates them. The loop walks to the end only
     * to keep the last item.
     */
    private static ClusterManager.OnClusterClickListener<Track> listenerClusterClick =
            new ClusterManager.OnClusterClickListener<Track>() {
                @Override
                public boolean onClusterClick(Cluster<Track> cluster) {
                    Log.i(this.getClass().getSimpleName(), "onClusterClick");
                    Iterator<Track> iterator = cluster.getItems().iterator();
                    String firstDate = iterator.next().
                            getDateTrackCustomized(activity);
                    Track lastElement = null;
                    while (iterator.hasNext()) {
                        lastElement = iterator.next();
                    }
                    String lastDate = lastElement.getDateTrackCustomized(activity);
                    Toast.makeText(activity, cluster.getSize() + " (" + firstDate + " <br /> " + lastDate + ")", Toast.LENGTH_SHORT).show();
                    return true;
                }
            };

    private static ClusterManager.OnClusterInfoWindowClickListener<Track>
        listenerOnClusterInfoWindowClick = new ClusterManager.OnClusterInfoWindowClickListener<Track>() {
            @Override
            public void onClusterInfoWindowClick(Cluster<Track> uiClusterItemCluster) {
                Log.i(this.getClass().getSimpleName(), "onClusterInfoWindowClick");
            }
        };

    /**
     * Sets each single-track marker's rotation to ci.getAngleToNext() minus the map bearing, so
     * the icon keeps its direction on screen while the map turns: angle 90 with bearing 30 gives
     * rotation 60. Markers whose date equals that of the first or last entry of the track list go
     * back to 0. Cluster markers are not in this collection and are left unrotated.
     */
    public static void girarMarkers(float bearing) {
        for (Marker m : mClusterManager.getMarkerCollection().getMarkers()) {
            Track ci = FragmentMapaTracker.trackRenderer.getClusterItem(m);
            if (ci != null)
                m.setRotation(ci.getAngleToNext() - bearing);
            else { Log.e(TAG, "Track null"); continue; }
            Date oldDate = Datos.getListaTracks().get(Datos.getListaTracks().size() - 1).getDateTrack();
            Date newDate = Datos.getListaTracks().get(0).getDateTrack();
            // Si el marker es el más reciente, dejarlo sin rotación.
            if (ci.getDateTrack().compareTo(newDate) == 0)
                m.setRotation(0);
            else if (ci.getDateTrack().compareTo(oldDate) == 0)
                m.setRotation(0);
        }
    }

    /**
     * Si un marker tiene la misma latitud que el anterior, le cambia el icono
     * y lo quita de la colección de markers.
     */
    public static void quitarMarkersRepetidos() {
        Log.d(TAG, "quitarMarkersRepetidos");
        Marker lastM = null;
        // Walks the tracks in list order and compares each marker with the marker of the previous
        // track that had one. Tracks without a marker are skipped without breaking that chain.
        for (Track t : Datos.getListaTracks()) {
            Marker m = trackRenderer.getMarker(t);
            if (m != null) {
                // The first marker found only seeds lastM, and the lastM != m test below then
                // skips it.
                if (lastM == null) lastM = m;
                else Log.i("", trackRenderer.getClusterItem(m).getDateTrackCustomized(activity) + " " + lastM.getPosition().latitude + " vs " + m.getPosition().latitude);

                // Compares latitude only, with an exact Double.compare, against the previous
                // marker found. defaultMarker takes Constantes.AZUL_LANSANO as a hue in degrees.
                if (lastM != m && Double.compare(lastM.getPosition().latitude, m.getPosition().latitude) == 0) {
                    m.setIcon(BitmapDescriptorFactory.defaultMarker(Constantes.AZUL_LANSANO));
                    // A removed marker leaves the manager's marker collection, so girarMarkers no
                    // longer rotates it.
                    mClusterManager.getMarkerCollection().remove(m);
                }
                lastM = m;
            }
        }
    }

}
