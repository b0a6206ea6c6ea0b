/*
 * Plain data holder for a language entry: its code, display name, timezone and a live flag.
 */
package com.privatix.sophy.app.model;

public class Language {
    public String code;
    public String name;
    public String timezone;
    public boolean live;
}
