/*
 * Base screen that keeps the display on while shown and sets up the action bar with an icon and an
 * up arrow. It starts with an empty title rendered in the light font, and setTitleBar lets
 * subclasses replace the title. Tapping home closes the activity with finish() instead of
 * navigating to a parent screen.
 */
package com.privatix.sophy.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.privatix.sophy.app.util.STypeFaceProvider;
import com.privatix.sophy.app.util.TextFormatUtils;

public class SecondaryActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setIcon(R.drawable.sophy_ab_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleBar("");
    }

    public void setTitleBar(CharSequence title) {
        // The title goes through getSpannableTitle so it is drawn in the light typeface rather
        // than the action bar default.
        getActionBar().setTitle(TextFormatUtils.getSpannableTitle(title, STypeFaceProvider.FONTS.LIGHT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
