/*
 * Holds whether a notification is enabled and the time it is set for.
 */
package com.privatix.sophy.app.model;

import java.util.Date;

public class Notification {
    public boolean isSet;
    public Date time;
}
