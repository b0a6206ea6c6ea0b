/*
 * Names the license tiers as string constants and decides which tier names count as premium.
 */
package com.privatix.sophy.app.model;

import android.text.TextUtils;

public class LicenseType {
    public final static String FREE = "FREE";
    public final static String SMALL = "SMALL";
    public final static String MEDIUM = "MEDIUM";
    public final static String PREMIUM = "PREMIUM";

    /**
     * Only MEDIUM and PREMIUM return true, matched case-sensitively; null, empty, FREE, SMALL or
     * any other name returns false.
     */
    public static boolean isPremium(String license_name) {
        if (TextUtils.isEmpty(license_name)) {
            return false;
        }

        if (license_name.equals(MEDIUM) || license_name.equals(PREMIUM)) {
            return true;
        }

        return false;
    }
}
