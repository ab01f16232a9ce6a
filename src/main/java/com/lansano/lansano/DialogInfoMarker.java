/*
 * Shows a dialog with one Track's date, battery, speed, optional "other" text and a street address
 * looked up from its coordinates. It has an OK button and an optional button that opens the
 * tracker's detail screen. The Track and the detail flag travel in the fragment arguments, and
 * onCreate reads them before onCreateView uses them. The instance is retained across configuration
 * changes, and onDestroyView clears the dismiss message so that tearing down the view doesn't
 * dismiss the retained dialog.
 */
package com.lansano.lansano;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DialogInfoMarker extends DialogFragment{

	private Button bOk, bDetail;
	private Track track;
	private boolean optionDetail;
	// The system makes the dialog again with this constructor, so what it shows goes in the
	// arguments, which it keeps, and onCreate reads it from there.
	public DialogInfoMarker(){}
	public DialogInfoMarker(Track t, boolean optionDetail){
		Bundle args = new Bundle();
		args.putParcelable("track", t);
		args.putBoolean("optionDetail", optionDetail);
		setArguments(args);
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(getClass().getSimpleName(), "onCreate");
    	// putParcelable needs Track to implement Parcelable.
    	track = getArguments().getParcelable("track");
    	optionDetail = getArguments().getBoolean("optionDetail");
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(getClass().getSimpleName(), "onCreateView");
		View rootView = inflater.inflate(R.layout.dialog_info_marker, container, false);
		
		TextView tvDate = (TextView)rootView.findViewById(R.id.tvDIMDate);
		TextView tvBattery  = (TextView)rootView.findViewById(R.id.tvDIMBattery);
		TextView tvSpeed  = (TextView)rootView.findViewById(R.id.tvDIMSpeed);
		
		TextView tvCteOther  = (TextView)rootView.findViewById(R.id.tvDIMCteOther);
		TextView tvOther  = (TextView)rootView.findViewById(R.id.tvDIMOther);
		
		TextView tvCteAddress  = (TextView)rootView.findViewById(R.id.tvDIMCteAddress);
		TextView tvAddress  = (TextView)rootView.findViewById(R.id.tvDIMAddress);
		
		tvDate.setText(track.getDateTrackCustomized(getActivity()));		
		tvBattery.setText(track.getBattery()+"%");		
		tvSpeed.setText(track.getSpeed()+" km/h");		
	    String other = track.getOther();
		// The "other" label and value are made visible only when the text is non-empty; otherwise
		// they keep their layout visibility.
		if((other != null) && (other.length() > 0)){
			tvOther.setText(other);		
			tvCteOther.setVisibility(View.VISIBLE);
			tvOther.setVisibility(View.VISIBLE);

		}
		
        // The lookup is called synchronously while the view is built. A null or empty result
        // leaves the address rows as laid out.
        String address = Localizacion.getCompleteAddressString(getActivity(), track.getLatitudeAsDouble(), track.getLongitudeAsDouble());
        if((address != null)&&(!address.equals(""))){
			tvAddress.setText(address);		
			tvCteAddress.setVisibility(View.VISIBLE);
			tvAddress.setVisibility(View.VISIBLE);

        }
        
        bOk = (Button)rootView.findViewById(R.id.bDIMOk);
        bOk.setOnClickListener(listenerOk);
        
        bDetail = (Button)rootView.findViewById(R.id.bDIMShowDetail);
        // Without the flag, the detail button is set to GONE so it takes no space.
        if(optionDetail)
        	bDetail.setOnClickListener(listenerDetail);
        else
        	bDetail.setVisibility(View.GONE);
        
        getDialog().setTitle(track.getTrackerName());
        // Works together with onDestroyView so the dialog survives a rotation.
        setRetainInstance(true);
		return rootView;
	}

	View.OnClickListener listenerOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getDialog().dismiss();
		}
	};
	
	View.OnClickListener listenerDetail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the tracker's detail screen from the hosting activity, then closes this
			// dialog.
			ActMain.instanciarDetalleTracker(getActivity(), track.getTrackerName());
			getDialog().dismiss();
		}
	};

	@Override
    public void onDestroyView() {
        // With a retained instance, a non-null dismiss message would dismiss the dialog when the
        // view is destroyed on rotation; clearing it prevents that.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }


}
