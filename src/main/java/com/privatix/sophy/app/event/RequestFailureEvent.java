package com.privatix.sophy.app.event;

/**
 * MyProgramsFragment shows errorMessage word for word in a long toast.
 */
public class RequestFailureEvent {
    public String errorMessage;

    public RequestFailureEvent(String message) {
        this.errorMessage = message;
    }
    // Send to MyProgramsFragment to get informed that a request failed
}
