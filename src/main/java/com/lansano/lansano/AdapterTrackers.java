/*
 * A list adapter that draws one row per entry of the static Datos.listaTrackers, showing the
 * tracker name and the battery level of its first track as text and as a coloured progress bar.
 */
package com.lansano.lansano;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AdapterTrackers extends BaseAdapter {
    
    
    @Override
    public int getCount() {
        // The adapter keeps no copy of its own; count and items always read the static list at
        // call time.
        return Datos.listaTrackers.size();
    }

    @Override
    public Object getItem(int position) {
        return Datos.listaTrackers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row is reused as is, and a new one is inflated only when none is offered.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
            v = inflater.inflate(R.layout.item_tracker, null);
        }
        try{
        Tracker tracker = Datos.listaTrackers.get(position);
        
        TextView tvNombreTracker = (TextView) v.findViewById(R.id.tvTituloListaTrackers);
        TextView tvBattery = (TextView) v.findViewById(R.id.tvBattery);
        ProgressBar pbBateria = (ProgressBar) v.findViewById(R.id.pbBattery);
        
        // Reads the battery from the first track. If that list is empty the exception is caught
        // and the row is returned without new values.
        int bateria = tracker.getListaTracks().get(0).getBattery();
        
        tvNombreTracker.setText(tracker.getTrackerName());
        tvBattery.setText(bateria+" %");
        pbBateria.setProgress(bateria);
        
        // Bands: below 10 red, 10 to 19 yellow, 20 to 49 green, 50 and above blue; for example 15
        // gives yellow.
        if(bateria <10 ){
            pbBateria.getProgressDrawable().setColorFilter( Color.RED, PorterDuff.Mode.SRC_IN);
        }else if(bateria < 20){
            pbBateria.getProgressDrawable().setColorFilter( Color.YELLOW, PorterDuff.Mode.SRC_IN);
        }else if(bateria < 50){
            pbBateria.getProgressDrawable().setColorFilter( Color.GREEN, PorterDuff.Mode.SRC_IN);
        }else{
            pbBateria.getProgressDrawable().setColorFilter( Color.BLUE , PorterDuff.Mode.SRC_IN);
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        return v;
    }

}
