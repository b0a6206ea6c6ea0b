/*
 * Supplies the Google Maps info window for a clinic marker. One view is inflated once, given a
 * fixed size from dimension resources and reused for every marker. The text comes from the
 * ClinicMarker passed to setMarkerItem, not from the Marker argument, so callers must set the item
 * before the window is shown. With no item set, the view keeps whatever text it last had.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.model.ClinicMarker;
import com.privatix.sophy.app.util.TextFormatUtils;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View window;
    private ClinicMarker marker;

    public MarkerInfoWindowAdapter(Context context) {
        // Inflating with a null parent leaves the view without layout params, so they are set
        // explicitly below.
        window = LayoutInflater.from(context).inflate(R.layout.marker_info_window, null);
        int windowWidth = context.getResources().getDimensionPixelSize(R.dimen.marker_info_window_width);
        int windowHeight = context.getResources().getDimensionPixelSize(R.dimen.marker_info_window_height);
        window.setLayoutParams(new ViewGroup.LayoutParams(windowWidth, windowHeight));
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Because getInfoWindow returns a view, Maps uses it as the whole window, frame included,
        // instead of calling getInfoContents.
        render(window);
        return window;
    }

    public void setMarkerItem(ClinicMarker marker) {
        this.marker = marker;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(window);
        return window;
    }

    private void render(View window) {
        if (marker == null) {
            return;
        }
        TextView nameTextView = (TextView) window.findViewById(R.id.nameTextView);
        nameTextView.setText(marker.getClinic().getClinic_name());
        TextView addressTextView = (TextView) window.findViewById(R.id.addressTextView);
        addressTextView.setText(TextFormatUtils.getClinicAddress(marker.getClinic()));
    }
}
