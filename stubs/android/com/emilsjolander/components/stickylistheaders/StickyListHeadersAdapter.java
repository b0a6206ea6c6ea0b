// The old package name of the sticky-header adapter. Not a copy of the library: a thin type over
// the served se.emilsjolander:stickylistheaders interface.
package com.emilsjolander.components.stickylistheaders;

/**
 * The served StickyListHeadersAdapter (getHeaderView, getHeaderId) under the package the app
 * imports.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
