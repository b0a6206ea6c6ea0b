package com.privatix.sophy.app.model;

/**
 * The logged-in patient as the server sends it. AppManager stores it as JSON; password is kept so
 * that an update can tell whether it changed.
 */
public class Patient {
    public int id;
    public String name;
    public String email;
    public String password;
    public String access_token;
}
