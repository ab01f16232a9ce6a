/*
 * Builds an alert dialog that asks how many positions to show for a tracker. The constructor uses
 * a NumberPicker on Honeycomb and later, where that widget exists, and a numeric EditText before
 * that. Both accept buttons pass the number to guardarYRecargar, which saves it, sets ActSetQuery
 * to the last-N query and reloads the tracker's data. show() displays the built dialog.
 */
package com.lansano.lansano;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

public class NumberPickerInAD {
    private Context context;
    /**
     * Replaced by the builder that mostrarNumberPicker or mostrarEditText returns, with the view
     * and buttons added.
     */
    private AlertDialog.Builder alert;
    
    protected NumberPickerInAD(Context context) {
        this.context = context;
        alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.number_of_tracks));
        alert.setMessage(context.getString(R.string.how_many_positions_do_you_want_to_see));

        // Depende de la versión de android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            alert = mostrarNumberPicker(alert);
        else
            alert = mostrarEditText(alert);
    }

    private AlertDialog.Builder mostrarEditText(AlertDialog.Builder alert) {
        final EditText et = new EditText(context);
        // Starts from the stored count.
        et.setText(Preferencias.getNumeroTracks(context) + "");
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(et);

        alert.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The field takes digits only, so the number cannot be negative; an emptied field
                // changes nothing.
                try {
                    int nt = Integer.parseInt(et.getText().toString());
                    guardarYRecargar(nt);
                } catch (NumberFormatException e) { e.printStackTrace(); }
            }
        });

        alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        return alert;
    }

    @SuppressLint("NewApi")
	private AlertDialog.Builder mostrarNumberPicker(AlertDialog.Builder alert) {
        final NumberPicker np = new NumberPicker(context);

        // Array del numberPicker
        final String nums[] = new String[98];
        int j = 0;
        int i = 0;
        for (i = 0; i < nums.length; i++){
            Log.d("NumberPicker", i + "");
            if (j < 10) j++; // 1 - 10
            else if (j < 40) j += 5; // 15 - 40
            else if (j < 100) j += 20; // 60 - 100
            else j += 50; // 150 en adelante
            nums[i] = Integer.toString(j);
        }

        // Picker values run from 1 to 97 and value v shows nums[v-1], which keeps each value
        // matched to its label for the accept handler.
        np.setMinValue(1);
        np.setMaxValue(nums.length-1);
        // Seleccionar el que ya tiene de Preferencias
        for (i = 0; i < nums.length; i++) {
            // A label matching the stored count at index i selects value i+1: a count of 20 sits
            // at index 11, giving value 12. A count that is no label leaves the picker's default
            // value.
            if (nums[i].equals(Preferencias.getNumeroTracks(context)+""))
                np.setValue(i+1);
        }
        np.setDisplayedValues(nums);
        np.setWrapSelectorWheel(true);
        alert.setView(np);

        alert.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                int nt = np.getValue();
                // Maps the value back to its label: value 12 reads nums[11], which is 20.
                String snt = nums[nt-1];
                guardarYRecargar(Integer.parseInt(snt));
                // Closing the activity works only when the context is an ActSetQuery; otherwise
                // the cast exception is caught and printed.
                try { ((ActSetQuery)context).finish(); } catch (Exception e) { e.printStackTrace(); }
            }
        });

        alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        return alert;
    }

    /**
     * Stores the new count, reports it, then queries the last nt tracks again for the current
     * tracker and server.
     */
    protected void guardarYRecargar(int nt) {
        Preferencias.guardarNumeroTracksAConsultar(context, nt);
        ActSetQuery.query = Constantes.ACTION_LASTN;
        Toast.makeText(context, context.getString(R.string.message_number_of_tracks_changed, nt), Toast.LENGTH_LONG).show();
        // Volver a consultar
        ActTracker.actualizarDatos(context, ActTracker.tracker, ActMain.servidor, true);
    }

    public void show() {
        alert.show();
    }
}
