package com.privatix.sophy.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws the theme's touch highlight over its children, so a row whose content
 * paints its own background still shows when it is pressed.
 */
public class ForegroundLayout extends FrameLayout {

    public ForegroundLayout(Context context) {
        this(context, null);
    }

    public ForegroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An android:foreground given in XML is kept.
        if (getForeground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            setForeground(a.getDrawable(0));
            a.recycle();
        }
    }
}
