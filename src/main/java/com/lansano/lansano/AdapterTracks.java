/*
 * A list adapter over Datos.getListaTracks(), with one row per track showing its date, its
 * coordinates and its speed in km/h.
 */
package com.lansano.lansano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AdapterTracks extends BaseAdapter {
	
	@Override
	public int getCount() {
		return Datos.getListaTracks().size();
	}

	@Override
	public Object getItem(int position) {
		return Datos.getListaTracks().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			v = inflater.inflate(R.layout.item_track, null);
		}

		TextView tvDate = (TextView) v.findViewById(R.id.tvItTrackDate);
		TextView tvCoord = (TextView) v.findViewById(R.id.tvItTrackCoordenadas);
		TextView tvSpeed = (TextView) v.findViewById(R.id.tvItTrackVelocidad);
		Track t = Datos.getListaTracks().get(position);
		Double lat = t.getLatitudeAsDouble();
		Double lon = t.getLongitudeAsDouble();
		// "#0.0000000" gives at least one integer digit and exactly seven decimals, so 40.4168 is
		// shown as "40.4168000".
		DecimalFormat formatter = new DecimalFormat("#0.0000000");
		String latAux = formatter.format(lat);
		String lonAux = formatter.format(lon);

		// Formats the date with ActTracker.sContext, so this relies on ActTracker having been
		// created.
		tvDate.setText(t.getDateTrackCustomized(ActTracker.sContext));
		tvCoord.setText("\t" + latAux + "   " + lonAux);
		tvSpeed.setText(t.getSpeed()+" km/h");
		return v;
	}

}
