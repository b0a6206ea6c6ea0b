/*
 * Carries one connectivity flag; MyProgramsFragment reloads its programs when the flag is true.
 */
package com.privatix.sophy.app.event;

public class ConnectionEvent {
    public ConnectionEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected;
}
