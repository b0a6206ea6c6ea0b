/*
 * Lists the clinic markers grouped in one map cluster. Each row shows the clinic name and its
 * program creator's name. The creator line is hidden for premium licenses but still takes its
 * space, so row heights match. setDetails replaces the contents with the collection's elements in
 * its iteration order. Rows are recycled, and a ViewHolder stored in the view's tag avoids
 * repeated lookups.
 */
package com.privatix.sophy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.model.ClinicMarker;
import com.privatix.sophy.app.model.LicenseType;
import com.privatix.sophy.app.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ClusterItemsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ClinicMarker> markerItemList;

    public ClusterItemsAdapter(Context context) {
        this.context = context;
        markerItemList = new ArrayList<>();
    }

    public void setDetails(Collection<ClinicMarker> markerCollection) {
        // Clearing and then copying means later changes to the given collection do not reach the
        // adapter until setDetails is called again.
        markerItemList.clear();
        markerItemList.addAll(markerCollection);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return markerItemList.size();
    }

    @Override
    public ClinicMarker getItem(int position) {
        return markerItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params. The ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.cluster_item_row, parent, false);
            holder.clinicNameTextView = (TextView) convertView.findViewById(R.id.clinicNameTextView);
            holder.therapistNameTextView = (TextView) convertView.findViewById(R.id.therapistNameTextView);
            // The holder is stored in the tag, so recycled rows take the else branch and skip
            // findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClinicMarker markerItem = getItem(position);
        holder.clinicNameTextView.setText(markerItem.getClinic().getClinic_name());
        holder.therapistNameTextView.setText(TextFormatUtils.getProgramCreatorName(markerItem.getClinic()));
        // INVISIBLE, not GONE, keeps the row the same height whether or not the creator name
        // shows.
        if (LicenseType.isPremium(markerItem.getClinic().getLicense_name())) {
            holder.therapistNameTextView.setVisibility(View.INVISIBLE);
        } else {
            holder.therapistNameTextView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView clinicNameTextView;
        private TextView therapistNameTextView;
    }
}
