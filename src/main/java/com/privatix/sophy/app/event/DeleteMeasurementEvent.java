/*
 * Wraps a single long measurement id, set once by the constructor.
 */
package com.privatix.sophy.app.event;

public class DeleteMeasurementEvent {
    public long measurementId;

    public DeleteMeasurementEvent(long measurementId) {
        this.measurementId = measurementId;
    }
}
