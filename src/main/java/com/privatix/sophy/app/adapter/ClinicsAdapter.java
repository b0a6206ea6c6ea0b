/*
 * List adapter that shows clinics with their name, address and distance from the user in
 * kilometres. updateUserLocation stores each clinic's distance on its account, sorts the list
 * nearest first and refreshes the list. A list set after the last location update stays unsorted
 * until the next update. The distance shown in each row is recomputed from the coordinates, not
 * read from the stored value.
 */
package com.privatix.sophy.app.adapter;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.util.AppManager;
import com.privatix.sophy.app.util.TextFormatUtils;
import com.privatix.sophy.app.widget.ClinicRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClinicsAdapter extends BaseAdapter {

    private Location userLocation;
    private List<LocalAccount> clinicList;
    private Location clinicLocation;

    /**
     * The user's location starts unknown (null), so no distance shows until the first fix.
     * clinicLocation is reused for every distance calculation.
     */
    public ClinicsAdapter() {
        userLocation = null;
        clinicLocation = new Location("");
        clinicList = new ArrayList<>();
    }

    public void updateUserLocation(Location location) {
        userLocation = location;
        // With no location there is nothing to measure, but the location is still stored, so rows
        // will show an empty distance.
        if (userLocation ==null ||clinicList ==null){
            return;
        }
        int i =0;
        for(LocalAccount account : clinicList){
            Log.i(""+ i++ + "testClinic", ""+ i++);


            clinicLocation.setLatitude(account.getLatitude().floatValue());
            clinicLocation.setLongitude(account.getLongitude().floatValue());
            account.setDistance(userLocation.distanceTo(clinicLocation));
        }
        // Sorts ascending by stored distance, so 1200 m comes before 3500 m. Equal distances
        // return 0, and Collections.sort is stable, so ties keep their earlier order.
        Collections.sort(clinicList, new Comparator<LocalAccount>() {
            @Override
            public int compare(LocalAccount lhs, LocalAccount rhs) {
                if ((lhs.getDistance() > rhs.getDistance())) {
                    return 1;
                } else if ((lhs.getDistance() < rhs.getDistance())) {
                    return -1;
                } else
                    return 0;
            }
        });
        notifyDataSetChanged();
    }

    public void setClinicList(List<LocalAccount> list) {
        // Null or empty input leaves the current list in place, so this method cannot clear the
        // list.
        if (list == null || list.size() == 0) {
            return;
        }
        // The caller's list object is kept, not copied, so the in-place sort in updateUserLocation
        // also reorders the caller's list.
        clinicList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clinicList.size();
    }

    @Override
    public LocalAccount getItem(int i) {
        return clinicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClinicRow row;
        Log.i("getVieClinicAdapter", "get");
        if (view == null) {
            row = new ClinicRow(AppManager.getContext());
            view = row;
        } else {
            row = (ClinicRow) view;
        }

        LocalAccount account = getItem(i);
        row.setClinicName(account.getClinic_name());
        row.setClinicAddress(TextFormatUtils.getClinicAddress(account));
        row.setDistance(getDistanceFromUserLocation(account.getLatitude().floatValue(), account.getLongitude().floatValue()));
        return view;
    }

    public String getDistanceFromUserLocation(double latitude, double longitude) {
        // A latitude or longitude of exactly 0 is treated as having no coordinates, and the row
        // shows an empty distance, as it does before the first location fix.
        if (userLocation == null || (latitude == 0 || longitude == 0)) {
            return "";
        }
        float results[] = new float[2];
        Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), latitude, longitude, results);
        // results[0] holds metres, so 1500 m becomes "1.50". The format uses the default locale,
        // so the decimal separator may be a comma.
        return String.format("%.2f", results[0] / 1000);
    }
}
