/*
 * Forwards each camera change to every listener in mListeners, in list order. The list is
 * package-visible and starts empty, so nothing is forwarded until listeners are added to it.
 */
package com.lansano.lansano;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class MultiListener implements GoogleMap.OnCameraChangeListener {
    List<GoogleMap.OnCameraChangeListener> mListeners = new ArrayList<GoogleMap.OnCameraChangeListener>();

    @Override
    public void onCameraChange(CameraPosition cp) {
        for (GoogleMap.OnCameraChangeListener occl : mListeners) {
            occl.onCameraChange(cp);
        }
    }

}
