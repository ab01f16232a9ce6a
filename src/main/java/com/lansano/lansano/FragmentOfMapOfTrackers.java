/*
 * Shows every tracker on one Google map, as one clustered marker per tracker taken from the first
 * Track in its list, plus an unclustered badge for trackers with a known alert code. The map,
 * activity, manager and renderer are static fields. onResume stores the activity and the map, and
 * onViewCreated calls setUpMapIfNeeded, which builds the manager and renderer and adds the
 * markers. centrarMapa defers fitting all markers into view until the map has loaded. Tapping a
 * marker opens DialogInfoMarker.
 */
package com.lansano.lansano;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

public class FragmentOfMapOfTrackers extends SupportMapFragment {
    /**
     * Set by the constructor to the class name, so it stays null until the first instance exists.
     */
    private static String TAG = null;
    private static final String ARG_SECTION_NUMBER = "section_number";

    private static Activity activity;
    static GoogleMap mMap;
    private static ClusterManager<Track> mClusterManager;
    private static TrackRenderer trackRenderer;
    // Para centrar todos los markers, calcula con esta variable la posición A
    // y la posición B siendo la menor y mayor coordenadas de los markers
    private static LatLngBounds.Builder builderLatLngBounds;

    public FragmentOfMapOfTrackers() {
        TAG = this.getClass().getSimpleName();
    }

    /**
     * Creates a new fragment on every call, with sectionNumber in its arguments.
     */
    public static FragmentOfMapOfTrackers newInstance(int sectionNumber) {
        FragmentOfMapOfTrackers fragment = new FragmentOfMapOfTrackers();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the activity and the map for the static methods. Retaining the instance keeps this
     * fragment alive when the activity is re-created.
     */
    public void onResume(){
        activity = getActivity();
        this.setRetainInstance(true);
        mMap = this.getMap();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses mMap and activity as onResume last stored them; while mMap is null nothing is
        // drawn.
        setUpMapIfNeeded();

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.act_tracker_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Once we have a GoogleMap object, we can add overlays, markers, or lines.
     */
    public static void setUpMapIfNeeded() {
        // Each call replaces the manager and renderer and clears the map before adding markers, so
        // repeated calls do not stack markers.
        if (mMap != null) {
            String clase = FragmentOfMapOfTrackers.class.getSimpleName();
            mClusterManager = new ClusterManager<Track>(activity, mMap);
            mClusterManager.clearItems();
            mClusterManager.getClusterMarkerCollection().clear();
            
            trackRenderer = new TrackRenderer(activity, clase, mMap, mClusterManager);
            mMap.setMapType(Preferencias.tipoMapa);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.clear();

            mClusterManager.setOnClusterItemClickListener(listenerClusterItem);
            mClusterManager.setRenderer(trackRenderer);

            // Add cluster items (markers) to the cluster manager.
            if ((mMap != null) && (Datos.listaTrackers != null)){
                for (Tracker tracker : Datos.listaTrackers) {
                    // Each tracker needs at least one track; index 0 gives the position shown for
                    // it.
                    Track track = tracker.getListaTracks().get(0);
                    mClusterManager.addItem(track);
                    // Badges go straight onto the map rather than into the manager, so they are
                    // never clustered.
                    addAlarmMarker(mMap, track);
                }

                mClusterManager.cluster();
            }
            // Get MyLocation.
            if (Localizacion.isProvider(activity)) {
                mMap.setMyLocationEnabled(true);
                mMap.getMyLocation();
            }
        }
    }

    /**
     * Bounds come from the first track of each tracker, as in setUpMapIfNeeded. Centring is
     * deferred until the map has loaded. Does nothing while mMap is null.
     */
    static void centrarMapa() {
        if (mMap == null)
            return;
        // The builder sits in a static field that the callback reads only once the map has loaded,
        // so a later call replaces the bounds a pending callback will use.
        builderLatLngBounds = new LatLngBounds.Builder();
        if (Datos.listaTrackers != null) {
            for (Tracker tracker : Datos.listaTrackers) {
                Track track = tracker.getListaTracks().get(0);
                builderLatLngBounds.include(track.getPosition());
            }
        }
        // Centrar el mapa cuando termine de cargarse.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                trackRenderer.centrarMapa(builderLatLngBounds);
            }
        });
    }

    private static ClusterManager.OnClusterItemClickListener<Track> listenerClusterItem =
            new ClusterManager.OnClusterItemClickListener<Track>() {
                @Override
                public boolean onClusterItemClick(Track item) {
                    Log.i(this.getClass().getSimpleName(), "onClusterItemClick");
                    // Passes true to DialogInfoMarker, where the single-tracker map passes false.
                    DialogInfoMarker dim = new DialogInfoMarker(item, true);
                    dim.show(((FragmentActivity) activity).
                            getSupportFragmentManager(), "dim");
                    // Return false means that the default behavior will also happen.
                    return true;
                }
            };

    /**
     * Alert "0" gets no badge, and only codes present in Constantes.ALERTAS get one, drawn from
     * the resource at index 1 of that code's array and scaled to 50 by 20 pixels without
     * filtering. The anchor (-0.3, 1.5) is in fractions of the image: the anchor point lies 15
     * pixels left of the image and 30 pixels below its top. The badge is therefore drawn 15 to 65
     * pixels right of the position and 10 to 30 pixels above it.
     */
    private static void addAlarmMarker(GoogleMap mMap, Track dTrack) {
        Double lat = dTrack.getLatitudeAsDouble();
        Double lon = dTrack.getLongitudeAsDouble();
        LatLng pos = new LatLng(lat, lon);
        Log.v("Añado 1: ", dTrack.toString());

        if (!dTrack.getAlert().equals("0")) {
            if (Constantes.ALERTAS.containsKey(dTrack.getAlert())) {
                BitmapDrawable bd = (BitmapDrawable) activity.getResources().
                        getDrawable(Constantes.ALERTAS.get(dTrack.getAlert())[1]).getCurrent();
                Bitmap bitmapEscalado = Bitmap.createScaledBitmap(bd.getBitmap(), 50, 20, false);
                mMap.addMarker(new MarkerOptions()
                        .position(pos).anchor(-0.3f, 1.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapEscalado)));
            }
        }
    }

}
