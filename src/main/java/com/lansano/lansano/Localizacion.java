package com.lansano.lansano;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Address of a position and state of the location providers.
 */
public class Localizacion {

	/**
	 * The lines of the first address that the Geocoder finds, one per line, or "" when there is
	 * none or the lookup fails.
	 */
	static String getCompleteAddressString(Context context, double latitude, double longitude) {
		String address = "";
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address returnedAddress = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					if (i > 0)
						sb.append("\n");
					sb.append(returnedAddress.getAddressLine(i));
				}
				address = sb.toString();
			}
		} catch (Exception e) {
			Log.e("Localizacion", "No se pudo obtener la dirección", e);
		}
		return address;
	}

	/**
	 * Whether the GPS or the network location provider is on.
	 */
	static boolean isProvider(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
