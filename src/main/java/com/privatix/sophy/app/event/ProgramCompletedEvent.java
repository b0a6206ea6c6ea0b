/*
 * Field-less event class; subscribers learn nothing beyond its type.
 */
package com.privatix.sophy.app.event;

public class ProgramCompletedEvent {
}
