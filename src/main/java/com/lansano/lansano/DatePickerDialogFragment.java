/*
 * Shows a date dialog built from the Year, Month and Day arguments and passes the date the user
 * confirms to the host activity, which onAttach keeps as mListener until onDetach. On Jelly Bean
 * and later the dialog gets the inner mDateSetListener and new OK and Cancel buttons: OK sets
 * isSet and hands the click to the dialog, which calls the inner listener, and that forwards the
 * date once and clears isSet. On older versions the host listener goes to the dialog directly and
 * the buttons stay as they are.
 */
package com.lansano.lansano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Shows a date picker and reports the chosen date to the host activity. The host must implement
 * OnDateSetListener, or the cast in onAttach throws ClassCastException.
 */
public class DatePickerDialogFragment extends DialogFragment {

    /**
     * Argument keys read with getInt in onCreateDialog, so a missing key gives 0, and with no
     * arguments at all getArguments is null and it throws.
     */
    public static final String YEAR  = "Year";
    public static final String MONTH = "Month";
    public static final String DAY   = "Day";

    private boolean isCancelled = false;
    boolean isSet = false;
    private OnDateSetListener mListener;
    private OnDateSetListener mDateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only a call after an OK tap passes; clearing isSet first drops any further call for
            // the same tap.
            if (isSet) {
                isSet = false;
                if (!isCancelled)
                    mListener.onDateSet(view, year, monthOfYear, dayOfMonth);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnDateSetListener) activity;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        final DatePickerDialog picker = new DatePickerDialog(getActivity(), getConstructorListener(),
                b.getInt(YEAR), b.getInt(MONTH), b.getInt(DAY));

        // As in TimePickerDialogFragment, the buttons record which one was pressed, and OK hands
        // the picked date to mDateSetListener through the dialog's own click handling.
        if (hasJellyBeanAndAbove()) {
            picker.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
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

    private static boolean hasJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private OnDateSetListener getConstructorListener() {
        // mListener is read when the dialog is made, so onAttach must already have run.
        return hasJellyBeanAndAbove() ? mDateSetListener : mListener;
    }
}
