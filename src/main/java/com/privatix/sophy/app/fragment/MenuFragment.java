/*
 * Builds the sliding menu as a ListView whose adapter reads a fixed array of four titles.
 * loadTitles fills that array, using MainActivity's position constants as the indexes. The
 * fragment listens on the bus only between onStart and onStop, so a ReloadMainMenuEvent refreshes
 * the titles only while it is started. Each tap updates currentSelection, which controls which row
 * is highlighted, and then posts the tapped position.
 */
package com.privatix.sophy.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privatix.sophy.app.MainActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.event.ReloadMainMenuEvent;
import com.privatix.sophy.app.event.SelectPositionEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.ProgramManager;
import com.privatix.sophy.app.widget.MenuRow;
import com.squareup.otto.Subscribe;

/**
 * The sliding menu's list: one MenuRow for each of MainActivity's positions 0 to 3. A tap posts
 * SelectPositionEvent with the row's position.
 */
public class MenuFragment extends Fragment {
    /**
     * The length of 4 fixes the row count. The MainActivity position constants must be distinct
     * values from 0 to 3, or a title falls outside the array or a row is left without one.
     */
    private final String[] titles = new String[4];
    private final MenuAdapter adapter = new MenuAdapter();
    /**
     * -1 matches no row, so nothing is highlighted until setCurrentSelection is called.
     */
    private int currentSelection = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight changes here before the event goes out, so the row shows the
                // choice whatever the subscriber then does.
                setCurrentSelection(position);
                BusProvider.getInstance().post(new SelectPositionEvent(position));
            }
        });
        // Filled after the adapter is attached. notifyDataSetChanged inside loadTitles then makes
        // the list redraw with the new titles.
        loadTitles();
        return listView;
    }

    /**
     * Marks the row of the given position as the selected one.
     */
    public void setCurrentSelection(int position) {
        currentSelection = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * Titles are read here rather than per row, since the physios row asks the database whether
     * the patient's programs name a physio.
     */
    private void loadTitles() {
        titles[MainActivity.MY_PROGRAMS_POSITION] = getString(R.string.my_programs_6A);
        // A therapist id above zero gives the "my physio" title. Zero or a negative id gives
        // "physios nearby".
        titles[MainActivity.PHYSIOS_POSITION] = getString(ProgramManager.getTherapystId() > 0 ? R.string.my_physio_6C : R.string.physios_nearby_6B);
        titles[MainActivity.SETTINGS_POSITION] = getString(R.string.settings_6E);
        titles[MainActivity.LOGOUT_POSITION] = getString(R.string.profile_logout);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so each registration is matched by exactly
        // one unregistration.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Programs were reloaded, so the physios row may change.
     */
    @Subscribe
    public void onReloadMainMenu(ReloadMainMenuEvent event) {
        loadTitles();
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public String getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row this adapter creates is a MenuRow, so a recycled convertView can always be
            // cast and reused.
            MenuRow row = convertView == null ? new MenuRow(parent.getContext()) : (MenuRow) convertView;
            row.setTitle(getItem(position));
            // Exactly one row matches currentSelection, or none when it is -1, so setSelected
            // clears the highlight on every other recycled row.
            row.setSelected(position == currentSelection);
            return row;
        }
    }
}
