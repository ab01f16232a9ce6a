/*
 * Lists the trackers held in Datos.listaTrackers and opens a tracker's detail screen when a row is
 * tapped. onCreateView inflates the layout and keeps the ListView in a static field. onViewCreated
 * stores the activity and fills the list through actualizarLista, which other classes can also
 * call statically to refresh it.
 */
package com.lansano.lansano;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class FragmentOfListOfTrackers extends Fragment {
	private static final String TAG = FragmentOfListOfTrackers.class.getSimpleName();
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Static, so the list view, activity and adapter belong to the last instance whose view was
	 * created.
	 */
	private static FragmentActivity sActivity;
	private static ListView lvTrackers;
	private static AdapterTrackers adapterTrackers;
	private static View rootView;
	
	/**
	 * Unlike FragmentMapaTracker.newInstance, each call builds a new fragment.
	 */
	public static FragmentOfListOfTrackers newInstance(int sectionNumber) {
        Log.e(TAG, "newInstance");
        FragmentOfListOfTrackers fragment = new FragmentOfListOfTrackers();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_list_trackers, container, false);
        lvTrackers = (ListView) rootView.findViewById(R.id.lvTrackers);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		sActivity = getActivity();
		actualizarLista();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Only logs while no view exists yet or the tracker list is null or empty. Otherwise it
	 * installs a fresh adapter and a click listener.
	 */
	public static void actualizarLista() {
		if (lvTrackers != null && Datos.listaTrackers != null && Datos.listaTrackers.size() > 0) {
			adapterTrackers = new AdapterTrackers();
            lvTrackers.setAdapter(adapterTrackers);

            lvTrackers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The tapped position indexes Datos.listaTrackers as it stands at tap time,
                    // and the tracker's name tells ActMain.instanciarDetalleTracker which one to
                    // show.
                    String nombreTracker = Datos.listaTrackers.get(position).getTrackerName();
                    ActMain.instanciarDetalleTracker(sActivity, nombreTracker);

                }
            });
			adapterTrackers.notifyDataSetChanged();
		}
		else Log.e(TAG, "No hay datos");
	}
}
