/*
 * Forwards each ViewPager page's scroll position to TourSlide pages so they can move their own
 * content; other page types are left untouched.
 */
package com.privatix.sophy.app.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.privatix.sophy.app.widget.TourSlide;

public class SPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        if (view instanceof TourSlide) {
            TourSlide tourSlide = (TourSlide) view;
            tourSlide.setSlideOffset(position);
        }

    }
}
