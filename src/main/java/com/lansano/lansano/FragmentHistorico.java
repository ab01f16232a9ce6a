package com.lansano.lansano;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * History of the tracker's positions, one row per track. The list view is static so that
 * actualizarLista can be called from ActTracker after data arrives.
 */
public class FragmentHistorico extends Fragment {
	private static final String TAG = FragmentHistorico.class.getSimpleName();
	private static final String ARG_SECTION_NUMBER = "section_number";

	private static ListView lvTracks;

	public static FragmentHistorico newInstance(int sectionNumber) {
		FragmentHistorico fragment = new FragmentHistorico();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_historico, container, false);
		lvTracks = (ListView) rootView.findViewById(R.id.lvTracks);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		actualizarLista(getActivity());
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Only logs while the list view is not created or there are no tracks.
	 */
	public static void actualizarLista(Context context) {
		if (lvTracks != null && Datos.getListaTracks() != null)
			lvTracks.setAdapter(new AdapterTracks());
		else
			Log.e(TAG, "No hay datos");
	}
}
