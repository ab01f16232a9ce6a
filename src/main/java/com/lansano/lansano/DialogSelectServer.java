/*
 * Builds the dialog for choosing the server URL. The user can type it, fill in the built-in URL
 * with the app-icon button, or fill in the URL stored in Preferencias with a second button; a long
 * press on that button stores the current text. Accept hands the field's text to
 * ActLogin.setServidor, and Cancel just closes the dialog.
 */
package com.lansano.lansano;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class DialogSelectServer extends DialogFragment{


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_select_server, null);
        builder.setView(view);
        builder.setTitle(getString(R.string.server_settings));
        builder.setMessage(getString(R.string.url_to_request_data));
        final EditText etServ = (EditText) view.findViewById(R.id.etServidor);
        ImageButton ibLansano = (ImageButton) view.findViewById(R.id.ibLansano);
        ibLansano.setImageResource(R.drawable.ic_launcher);
        final Button bServPropio = (Button) view.findViewById(R.id.bSelectStored);
        // The button shows the stored URL only when one exists; otherwise it keeps its layout
        // text.
        String servidorGuardado = Preferencias.getServStored(getActivity()).toString();
        if(!servidorGuardado.equals(""))
        	bServPropio.setText(servidorGuardado);
        
        
		ibLansano.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    	        etServ.setText(Constantes.URL_LANSANO);
    	    }
    	});


		bServPropio.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {			   
    			String servidorGuardado = Preferencias.getServStored(getActivity()).toString();
    			// With nothing stored, a hint is shown and the field is still set to the empty
    			// stored value, which clears it.
    			if(servidorGuardado.equals("")){
        	        Toast.makeText(getActivity(), getString(R.string.write_url_and_long_click_to_store), Toast.LENGTH_LONG).show();
    			}
	        	etServ.setText(servidorGuardado);
    	    }
    	});
		
		// Stores whatever the field holds, even empty text, and relabels the button. Returning
		// false leaves the event unconsumed, so the click listener also runs on release and
		// reloads the just-stored URL into the field.
		bServPropio.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View v) {
    	        Toast.makeText(getActivity(), getString(R.string.url_will_be_stored, etServ.getText()), Toast.LENGTH_LONG).show();
    			Preferencias.setServStored(getActivity(), etServ.getText().toString());
    			bServPropio.setText(etServ.getText().toString());
    	        return false;
    	    }
    	});
		
		
		builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				// The URL reaches ActLogin only on Accept, and no check is made on it here.
				ActLogin.setServidor(etServ.getText().toString());
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			// The empty listener leaves the button to simply close the dialog.
			public void onClick(DialogInterface dialog, int whichButton) { }
		});
		
		return builder.create();
	}
}
