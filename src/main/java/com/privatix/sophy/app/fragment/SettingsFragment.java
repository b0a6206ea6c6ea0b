/*
 * Shows the settings list and maps each tapped row index to an action. Most rows start another
 * screen of the app, and the contact row opens a mail app instead. Indices that match no constant
 * do nothing. The adapter supplies the rows, and the click handler relies on their order.
 */
package com.privatix.sophy.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privatix.sophy.app.AboutActivity;
import com.privatix.sophy.app.AppTourActivity;
import com.privatix.sophy.app.ExperimentalActivity;
import com.privatix.sophy.app.LanguageActivity;
import com.privatix.sophy.app.NotificationActivity;
import com.privatix.sophy.app.ProfileActivity;
import com.privatix.sophy.app.R;
import com.privatix.sophy.app.adapter.SettingsAdapter;

public class SettingsFragment extends Fragment {

	/**
	 * The values are fixed row indices in the adapter's order, from 0 for the profile up to 6 for
	 * the experimental screen.
	 */
	private static final int LANGUAGE_POSITION = 1, CONTACT_POSITION = 2, ABOUT_POSITION = 3;
	private static final int PROFILE_POSITION = 0;
	private static final int TOUR_POSITION = 4;
	private static final int NOTIFICATION_POSITION=5;
	private static final int EXPERIMENTAL_POSITION = 6;

	private static final int NOTIFICATION_BRANDING=3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position outside 0 to 6 matches no case and is ignored.
				switch (position) {
					case PROFILE_POSITION:
						launchProfileActivity();
						break;
					case LANGUAGE_POSITION:
						launchLanguagesActivity();
						break;
					case CONTACT_POSITION:
						launchMailIntent();
						break;
					case ABOUT_POSITION:
						launchAboutActivity();
						break;
					case NOTIFICATION_POSITION:
						launchNotificationActivity();
						break;
					case TOUR_POSITION:
						launchAppTour();
						break;
					case EXPERIMENTAL_POSITION:
						launchExperimentalActivity();
						break;

				}
			}
		});

		SettingsAdapter adapter = new SettingsAdapter(getActivity().getApplicationContext());
		listView.setAdapter(adapter);
		return rootView;
	}

	private void launchAppTour() {
		Intent i = new Intent(getActivity(), AppTourActivity.class);
		startActivity(i);
	}

	private void launchLanguagesActivity() {
		Intent i = new Intent(getActivity(), LanguageActivity.class);
		startActivity(i);
	}

	private void launchProfileActivity() {
		Intent i = new Intent(getActivity(), ProfileActivity.class);
		startActivity(i);
	}

	private void launchAboutActivity() {
		Intent i = new Intent(getActivity(), AboutActivity.class);
		startActivity(i);
	}

	private void launchMailIntent() {
		// An ACTION_VIEW with a mailto URI lets a mail app handle it, with the subject taken from
		// the string resources.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_support_21C));
		i.setData(Uri.parse("mailto:help@support.example"));
		startActivity(i);
	}
	private void launchNotificationActivity() {
		Intent i=new Intent(getActivity(),NotificationActivity.class);
		startActivity(i);
	}

	private void launchExperimentalActivity() {
		Intent i = new Intent(getActivity(), ExperimentalActivity.class);
		startActivity(i);
	}

}
