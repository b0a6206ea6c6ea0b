/*
 * Shows the locally stored clinic accounts either as clustered markers on a map or as a list,
 * switched from the options menu, with the choice kept in the saved state. Lifecycle calls are
 * passed on to the MapView, and the GoogleMap arrives later through onMapReady. From then on,
 * addClinicsToMap rebuilds the list, the cluster manager and the markers from the local DAO, and
 * it runs again on each ClinicsLoadedEvent while the bus is registered, between onStart and
 * onStop. An account id above zero limits the screen to that one clinic, hides the menu and blocks
 * opening details from the map.
 */
package com.privatix.sophy.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.privatix.sophy.app.ClinicDetailsActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.adapter.ClinicsAdapter;
import com.privatix.sophy.app.adapter.MarkerInfoWindowAdapter;
import com.privatix.sophy.app.clustering.Cluster;
import com.privatix.sophy.app.clustering.ClusterManager;
import com.privatix.sophy.app.dao.LocalAccount;
import com.privatix.sophy.app.dao.LocalAccountDao;
import com.privatix.sophy.app.event.ClinicsLoadedEvent;
import com.privatix.sophy.app.loader.ClinicApi;
import com.privatix.sophy.app.model.ClinicMarker;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.DaoManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for cluster clicks, info-window clicks and map readiness, so
 * addClinicsToMap and onMapReady can wire it in directly.
 */
public class PhysiosMapFragment extends Fragment implements ClusterManager.OnClusterClickListener<ClinicMarker>,
		ClusterManager.OnClusterInfoWindowClickListener<ClinicMarker>,
		ClusterManager.OnClusterItemClickListener<ClinicMarker>,
		ClusterManager.OnClusterItemInfoWindowClickListener<ClinicMarker>, OnMapReadyCallback {

	/**
	 * ACCOUNT_ID_KEY is both the argument key and the Intent extra name that ClinicDetailsActivity
	 * receives.
	 */
	private static final String ACCOUNT_ID_KEY = "accountId";
	private static final String MAP_VISIBLE = "mapVisible";
	private static final String MAP_STATE = "mapViewState";
	private static final String CLUSTER_DIALOG_TAG = "cluster";

	private GoogleMap googleMap;
	private ClusterManager<ClinicMarker> clusterManager;
	private MarkerInfoWindowAdapter markerInfoAdapter;
	private ClinicsAdapter adapter;

	private List<LocalAccount> clinicsList;
	private int accountId = -1; // -1 means no account id is passed to this fragment
	/**
	 * centerMapOnUserLocation stays true until the first location fix has moved the camera, and
	 * setUpMapIfNeeded clears it when the account id is not negative.
	 */
	private boolean mapIsVisible = true, centerMapOnUserLocation = true;

	private ListView listView;
	private MapView mapView;

	/**
	 * A positive id shows only that clinic; 0 shows all stored clinics but skips the ClinicApi
	 * request, and the camera is not moved to the user.
	 */
	public static PhysiosMapFragment newInstance(int accountId) {

		PhysiosMapFragment physiosMapFragment = new PhysiosMapFragment();

		Bundle args = new Bundle();
		args.putInt(ACCOUNT_ID_KEY, accountId);
		physiosMapFragment.setArguments(args);

		return physiosMapFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("test12","test13");
		if (getArguments() != null && getArguments().containsKey(ACCOUNT_ID_KEY)) {
			accountId = getArguments().getInt(ACCOUNT_ID_KEY);
		}

		// Only the map-or-list choice comes from saved state here; the MapView's own state is read
		// in onCreateView.
		if (savedInstanceState != null) {
			mapIsVisible = savedInstanceState.getBoolean(MAP_VISIBLE);
		}
		// Asking now, before any map exists, lets onMapReady find the permission already granted
		// on most runs.
		checkLocationPermission();
		MapsInitializer.initialize(getActivity());

		setHasOptionsMenu(true);


	}
	private final int REQUEST_PERMISSION_LOCATION_STATE = 1;
	private static final int TAG_CODE_PERMISSION_LOCATION = 99;
	public void checkLocationPermission()
	{
		Log.i("test23", "test34");
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.i("test55", "test67");
			// Because requestPermissions is called on the fragment, the answer comes back to this
			// fragment's onRequestPermissionsResult with code 99.
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},TAG_CODE_PERMISSION_LOCATION);

		} else {

			Log.i("test111", "test222");
		}
	}

	/**
	 * An "Allow" turns on the my-location layer of the map that is already there; a map that comes
	 * later turns it on in onMapReady.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == TAG_CODE_PERMISSION_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
			googleMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The MapView state is nested under MAP_STATE by onSaveInstanceState and must be handed to
		// mapView.onCreate below.
		Bundle mapViewSavedInstanceState = savedInstanceState != null
				? savedInstanceState.getBundle(MAP_STATE) : null;

		View rootView = inflater.inflate(R.layout.fragment_physios_map, container, false);

		Log.i("OncreateView","OncreateView");
		listView = (ListView) rootView.findViewById(R.id.listView);
		mapView = (MapView) rootView.findViewById(R.id.mapView);
		// googleMap is null here, since it is set only by onMapReady and cleared in onDestroyView,
		// so this call only reads the DAO into clinicsList and does not touch the adapter that is
		// created on the next line.
		addClinicsToMap();
		adapter = new ClinicsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), ClinicDetailsActivity.class);
				// The clicked position is looked up in the adapter, and its account id is passed
				// to the details screen.
				i.putExtra(ACCOUNT_ID_KEY,adapter.getItem(position).getAccount_id());
				startActivity(i);
			}
		});

		markerInfoAdapter = new MarkerInfoWindowAdapter(getActivity().getApplicationContext());

		// mapView.onCreate has to run before onResume calls getMapAsync on it.
		mapView.onCreate(mapViewSavedInstanceState);
		showMap(mapIsVisible);

		return rootView;
	}

	private void showMap(boolean shouldShowMap) {
		if (shouldShowMap) {
			listView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		setUpMapIfNeeded();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (accountId > 0) {
			return;
		}
		inflater.inflate(R.menu.physios_map, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_switch);
		// The item offers the other view: while the map shows, it reads "list", and the reverse.
		if (mapIsVisible) {
			menuItem.setTitle(getString(R.string.list));
			menuItem.setIcon(R.drawable.ic_action_view_as_list);
		} else {
			menuItem.setTitle(getString(R.string.map));
			menuItem.setIcon(R.drawable.ic_action_map);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_switch) {
			mapIsVisible = !mapIsVisible;
			showMap(mapIsVisible);
			// Rebuilding the menu runs onCreateOptionsMenu again, so the title and icon swap.
			getActivity().invalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The map arrives later through onMapReady, which draws the local clinics; ClinicsLoadedEvent
	 * draws them again.
	 */
	private void setUpMapIfNeeded() {
		// A map is requested only once per view; after onDestroyView clears googleMap, the next
		// resume asks again.
		if (googleMap == null) {
			mapView.getMapAsync(this);
		} else {
			// onPause took the my-location listener off the map that is still here.
			googleMap.setOnMyLocationChangeListener(myLocationChangeListener);
		}
		// This refreshes from the DAO; markers are drawn only if the map is already here.
		addClinicsToMap();

		// Only a negative id, the default when no argument is given, asks ClinicApi for clinics.
		if (accountId < 0) {
			ClinicApi.getClinics();
		} else {
			centerMapOnUserLocation = false;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// The map may not have arrived yet.
		if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
				&& googleMap != null)
		{
			googleMap.setOnMyLocationChangeListener(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null) {
			// mapState starts with a copy of outState's entries, the MapView adds its own, and the
			// bundle is nested under MAP_STATE.
			Bundle mapState = new Bundle(outState);
			mapView.onSaveInstanceState(mapState);
			outState.putBundle(MAP_STATE, mapState);
		}
		outState.putBoolean(MAP_VISIBLE, mapIsVisible);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the map makes setUpMapIfNeeded request a fresh one for the next view.
		googleMap = null;
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	private void addClinicsToMap() {

		Log.i("testA1", "test2A");

		// With one clinic, the first row matching Account_id is used; if none matches, clinicsList
		// keeps its earlier value, null on first run.
		if (accountId > 0) {
            List<LocalAccount> accountList = DaoManager.getDaoSession().getLocalAccountDao().queryBuilder()
                    .where(LocalAccountDao.Properties.Account_id.eq(accountId)).list();
            if (accountList != null && accountList.size() > 0) {
                LocalAccount clinic = accountList.get(0);
                clinicsList = new ArrayList<>();
                clinicsList.add(clinic);
                centerLocationOnMap(clinic.getLatitude(), clinic.getLongitude());
            }
        } else {
			Log.i("test1A","test2A");

			clinicsList = DaoManager.getDaoSession().getLocalAccountDao().loadAll();

        }


		// The list adapter is filled only on this path, so only once a map exists.
		if (googleMap != null && clinicsList != null) {
			adapter.setClinicList(clinicsList);
            // clear() removes the old markers, and a new ClusterManager replaces the one from the
            // previous call.
            googleMap.clear();

			clusterManager = new ClusterManager<ClinicMarker>(getActivity().getApplicationContext(), googleMap);
            clusterManager.getMarkerCollection().setOnInfoWindowAdapter(markerInfoAdapter);
            clusterManager.setOnClusterClickListener(this);
            clusterManager.setOnClusterInfoWindowClickListener(this);
            clusterManager.setOnClusterItemClickListener(this);
            clusterManager.setOnClusterItemInfoWindowClickListener(this);
            // The map forwards camera, marker and info-window events to the cluster manager, which
            // passes them to this fragment's callbacks.
            googleMap.setOnCameraChangeListener(clusterManager);
            googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
            googleMap.setOnMarkerClickListener(clusterManager);
            googleMap.setOnInfoWindowClickListener(clusterManager);
            for (LocalAccount clinic : clinicsList) {
                float latitude = clinic.getLatitude(), longitude = clinic.getLongitude();
                // A clinic at exactly 0,0 is treated as having no position: it stays in the list
                // but gets no marker.
                if (latitude == 0 && longitude == 0) {
                    continue;
                }
                clusterManager.addItem(new ClinicMarker(clinic));
            }

            // Items are added first; cluster() then groups and draws them in one pass.
            clusterManager.cluster();
        }
    }

    private void centerLocationOnMap(double lat, double lng) {
        // the map may not be ready yet when called from onCreateView
        if (googleMap == null) {
            return;
        }
        // The camera goes to zoom 10.5 over a 1000 ms animation.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(10.5f)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
    }

    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
		public void onMyLocationChange(Location location) {
            // Each location fix is handed to the list adapter, but the camera moves only on the
            // first fix while the flag is set.
            adapter.updateUserLocation(location);
    		if (centerMapOnUserLocation) {
				centerLocationOnMap(location.getLatitude(), location.getLongitude());
				centerMapOnUserLocation = false;
			}
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means ClinicsLoadedEvent is handled only
        // while the fragment is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
	public void onClinicsLoaded(ClinicsLoadedEvent event) {
		addClinicsToMap();
	}

	@Override
	public void onClusterItemInfoWindowClick(ClinicMarker clinicMarker) {
		// In single-clinic mode the info window does not open the details screen.
		if (accountId > 0) {
			return;
		}
		Intent i = new Intent(getActivity(), ClinicDetailsActivity.class);
		i.putExtra(ACCOUNT_ID_KEY, clinicMarker.getClinic().getAccount_id());
		startActivity(i);
	}

	@Override
	public boolean onClusterItemClick(ClinicMarker clinicMarker) {
		// The clicked item is stored so the info-window adapter renders that clinic; returning
		// false leaves the click unconsumed.
		markerInfoAdapter.setMarkerItem(clinicMarker);
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<ClinicMarker> cluster) {
		Log.e("on cluster info click ", "ds");
	}

	@Override
	public boolean onClusterClick(Cluster<ClinicMarker> cluster) {
		// Any open cluster dialog is removed first, so the one added next is the only dialog
		// showing the tapped cluster's items.
		Fragment prev = getChildFragmentManager().findFragmentByTag(CLUSTER_DIALOG_TAG);
		if (prev != null) {
			getChildFragmentManager().beginTransaction().remove(prev).commit();
		}

		getChildFragmentManager().beginTransaction().add(ClusterDialogFragment.newInstance(cluster.getItems()),
				CLUSTER_DIALOG_TAG).commit();

		return false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The my-location layer needs the permission, but the change listener is attached either
		// way.
		if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		}
		googleMap.setOnMyLocationChangeListener(myLocationChangeListener);

		// The field is set before addClinicsToMap, which draws markers only when googleMap is not
		// null.
		this.googleMap = googleMap;
		addClinicsToMap();
	}

}
