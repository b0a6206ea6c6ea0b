/*
 * Shows a paged tour built from three parallel arrays, one TourSlide per index, with
 * SPagerTransformer animating page changes. The activity listens on the bus only between onStart
 * and onStop. An EndTourEvent arriving in that window either opens MainActivity and finishes, when
 * the login flag is set, or only finishes.
 */
package com.privatix.sophy.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privatix.sophy.app.event.EndTourEvent;
import com.privatix.sophy.app.util.BusProvider;
import com.privatix.sophy.app.util.SPagerTransformer;
import com.privatix.sophy.app.widget.TourSlide;
import com.squareup.otto.Subscribe;

/**
 * Pages through the tour slides. The last slide's button ends the tour; after a login the main
 * screen opens then, otherwise the screen that started the tour comes back.
 */
public class AppTourActivity extends Activity {
    /**
     * Boolean extra; when it is absent the default false applies, so the tour only finishes and
     * the screen below it comes back.
     */
    public static final String EXTRA_FROM_LOGIN = "fromLogin";

    /**
     * IMAGES, TITLES and TEXTS are read at the same index, so they must keep the same length and
     * order; getCount uses TITLES alone, so a shorter IMAGES or TEXTS would throw when its last
     * page is built.
     */
    private static final int[] IMAGES = {android.R.drawable.ic_menu_agenda, android.R.drawable.ic_media_play,
            android.R.drawable.ic_menu_mapmode, R.drawable.sophy_logo};
    private static final int[] TITLES = {R.string.tour_programs_title, R.string.tour_exercises_title,
            R.string.tour_physios_title, R.string.tour_start_title};
    private static final int[] TEXTS = {R.string.tour_programs_text, R.string.tour_exercises_text,
            R.string.tour_physios_text, R.string.tour_start_text};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slides fill the screen, without the action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after requestWindowFeature, because Android accepts window features only before the
        // content view is set.
        setContentView(R.layout.activity_app_tour);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setPageTransformer(false, new SPagerTransformer());
        viewPager.setAdapter(new TourPagerAdapter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered to it, so a tour ended in
        // the background has no effect.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onEndTour(EndTourEvent event) {
        // Example: LoginActivity's first-run path sets the flag, so MainActivity opens here;
        // opened with no extra, only finish() runs.
        if (getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Builds one TourSlide per entry of the slide arrays.
     */
    private class TourPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TourSlide slide = new TourSlide(AppTourActivity.this);
            // With four titles, only position 3 gets true as the last argument, which marks that
            // slide as the final one.
            slide.setDetails(IMAGES[position], TITLES[position], TEXTS[position], position == getCount() - 1);
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager calls this for pages that leave its kept range, so only nearby slides stay
            // in the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The slide view is itself the key object returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
