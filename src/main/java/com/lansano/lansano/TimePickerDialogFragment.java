package com.lansano.lansano;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Shows a time picker and reports the chosen time to the host activity. The host must implement
 * OnTimeSetListener, or the cast in onAttach throws ClassCastException.
 */
public class TimePickerDialogFragment extends DialogFragment{

    public static final String HOUR   = "Hour";
    public static final String MINUTE = "Minute";   

    private boolean isCancelled = false;
    boolean isSet = false;
    private OnTimeSetListener mListener;
    /**
     * Forwards only after the OK button set isSet, and only when the picker was not cancelled.
     */
    private OnTimeSetListener mTimeSetListener = new OnTimeSetListener() {       
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	if(isSet)
        	{
        		// Cleared before forwarding, so a repeated onTimeSet for the same press does
        		// nothing.
        		isSet = false;
        		if(!isCancelled)
            	mListener.onTimeSet(view, hourOfDay, minute);
        	}
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // verify the containing activity implements the listener
        mListener = (OnTimeSetListener) activity;
    }   

    @Override
    public void onDetach() {
        //the containing will be destroyed, so remove the reference
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set, or b is null. A missing HOUR or MINUTE reads as 0.
        Bundle b = getArguments();
        final int hour   = b.getInt(HOUR);
        final int minute = b.getInt(MINUTE);       

        final TimePickerDialog picker = new TimePickerDialog(getActivity(), getConstructorListener(),
                hour, minute, DateFormat.is24HourFormat(getActivity())) {
            // From Oreo on, the dialog handles its OK button itself and calls this directly, so
            // the press is recorded here as well.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == BUTTON_POSITIVE) {
                    isCancelled = false;
                    isSet = true;
                }
                super.onClick(dialog, which);
            }
        };

        // On Jelly Bean and above the buttons record which one was pressed, and OK hands the picked
        // time to mTimeSetListener through the dialog's own click handling; it decides from those
        // flags.
        if(hasJellyBeanAndAbove()){
        	 picker.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
        		 @TargetApi(11)
                 public void onClick(DialogInterface dialog, int which) {
        			 isCancelled = false;
        			 isSet = true;
        			 picker.onClick(dialog, which);
            	 }
        	});
            picker.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	isCancelled = true;
        			isSet = false;
                }
           });
        }
        return picker;
    }

    private static boolean hasJellyBeanAndAbove(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private OnTimeSetListener getConstructorListener(){
        // Below Jelly Bean the host listener is called directly, without the flag check.
        return hasJellyBeanAndAbove() ? mTimeSetListener : mListener;
    }
}
