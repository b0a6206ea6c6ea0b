/*
 * Shows a map fragment for one account once the user has granted fine location permission.
 * onCreate asks for the permission if it is missing. The permission result, onResume and onPause
 * each call getPhysioMap when the permission is held. getPhysioMap reads the account id from the
 * launching intent and adds the fragment under a fixed tag only when none exists yet, so these
 * repeated calls add it once.
 */
package com.privatix.sophy.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privatix.sophy.app.fragment.PhysiosMapFragment;

public class PhysioMapActivity extends SecondaryActivity {

	public static final String ACCOUNT_ID_KEY = "accountId";
	/**
	 * Request code that ties the permission prompt to its answer in onRequestPermissionsResult.
	 */
	private static final int TAG_CODE_PERMISSION_LOCATION = 99;
	private static final String MAP_FRAGMENT_TAG = "mapFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("test10","test190");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physio_map);
		setTitleBar("");
		checkLocationPermission();
	}

	/**
	 * Returns true if the permission is already held. Otherwise it opens the system prompt, whose
	 * answer arrives later in onRequestPermissionsResult, and returns false. onCreate ignores the
	 * return value.
	 */
	public boolean checkLocationPermission(){
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						TAG_CODE_PERMISSION_LOCATION);
				return false;
			}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case TAG_CODE_PERMISSION_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						getPhysioMap();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			getPhysioMap();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			getPhysioMap();
		}
	}

	public void getPhysioMap(){
		// Needs the launching intent to carry extras, since getExtras() is null without them;
		// getInt yields 0 when ACCOUNT_ID_KEY is absent.
		int accountId = getIntent().getExtras().getInt(ACCOUNT_ID_KEY);
		// The tag lookup keeps the several callers from stacking duplicate map fragments, and it
		// also finds a fragment that was restored after recreation.
		if (getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, PhysiosMapFragment.newInstance(accountId), MAP_FRAGMENT_TAG).commit();
		}
	}
}
