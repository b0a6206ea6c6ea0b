/*
 * Holds the app-wide constants: which backend endpoint and API version requests use, the field
 * delimiter, the support contact, and limits for password length and week length.
 */
package com.privatix.sophy.app.util;

public class AppConstants {

    private static final String PRODUCTION_END_POINT_URL = "https://app.backend.example/";
    private static final String STAGING_END_POINT_URL = "http://10.101.1.33:8765";
    /**
     * The production constant is the one exposed; changing this assignment switches the endpoint
     * for every caller at once.
     */
    public static final String END_POINT_URL = PRODUCTION_END_POINT_URL;
    public static final String API_VERSION_CODE = "v2";

    public static final String DELIMITER = "^";
    public static final String CONTACT_EMAIL_ADDRESS = "help@support.example";
    public static final int MINIMUM_PASSWORD_LENGTH = 6;
    public static final int WEEK_DAYS = 7;

}
