package com.privatix.sophy.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.STypeFaceProvider;
import com.privatix.sophy.app.util.TextFormatUtils;
import com.privatix.sophy.app.widget.slidingmenu.SlidingMenu;

/**
 * Base screen with a sliding menu behind the window's content (action bar and
 * android.R.id.content), shown and hidden by toggle. It is registered on the bus while started.
 */
public class BaseActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(R.drawable.sophy_ab_icon);
        getActionBar().setDisplayShowHomeEnabled(true);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Inflates the menu through this activity's inflater, so a fragment tag in the layout is added
     * to this activity's fragment manager.
     */
    public void setBehindContentView(int layoutId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutId, null));
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void setTitleBar(CharSequence title) {
        getActionBar().setTitle(TextFormatUtils.getSpannableTitle(title, STypeFaceProvider.FONTS.LIGHT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }
}
