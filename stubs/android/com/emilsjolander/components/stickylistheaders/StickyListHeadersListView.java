// The old package name of the sticky-header list view. Not a copy of the library: a thin type over
// the served se.emilsjolander:stickylistheaders view, which does all the work.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served StickyListHeadersListView under the package the app imports; usable in layouts.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
