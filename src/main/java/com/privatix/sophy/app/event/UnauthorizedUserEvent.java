/*
 * Carries one error message string, stored as given without checks.
 */
package com.privatix.sophy.app.event;

public class UnauthorizedUserEvent {
    public String errorMessage;

    public UnauthorizedUserEvent(String message) {
        this.errorMessage = message;
    }
}
