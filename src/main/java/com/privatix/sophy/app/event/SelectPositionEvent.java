/*
 * Carries one int position, stored as given by the constructor.
 */
package com.privatix.sophy.app.event;

public class SelectPositionEvent {
    public int position;

    public SelectPositionEvent(int position) {
        this.position = position;
    }
}
