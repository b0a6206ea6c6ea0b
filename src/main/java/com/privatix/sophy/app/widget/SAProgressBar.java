package com.privatix.sophy.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner that is visible only between spin() and stopSpinning(). It starts
 * hidden, whatever visibility the layout gives it.
 */
public class SAProgressBar extends ProgressBar {
    private boolean spinning;

    public SAProgressBar(Context context) {
        this(context, null);
    }

    public SAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        // INVISIBLE keeps the spinner's space, so the views around it don't move.
        setVisibility(INVISIBLE);
    }

    public void spin() {
        spinning = true;
        setVisibility(VISIBLE);
    }

    public void stopSpinning() {
        spinning = false;
        setVisibility(INVISIBLE);
    }

    public boolean isSpinning() {
        return spinning;
    }
}
