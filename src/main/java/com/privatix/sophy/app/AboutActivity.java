package com.privatix.sophy.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name, its version and a short text about it.
 */
public class AboutActivity extends SecondaryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleBar(getString(R.string.settings_about));
        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
