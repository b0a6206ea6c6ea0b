/*
 * MyProgramsFragment.onStop posts this just before it unregisters from the bus.
 */
package com.privatix.sophy.app.event;

public class StopListeningForUpdates {

}
