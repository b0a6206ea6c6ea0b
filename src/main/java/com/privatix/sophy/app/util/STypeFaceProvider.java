/*
 * Loads font files from the app's assets and caches one Typeface per asset path, and maps integer
 * style codes to those paths. A view can turn a stored style code into a path with
 * getFontNameForValue, then pass the path to getTypeFace.
 */
package com.privatix.sophy.app.util;

import android.graphics.Typeface;

import java.util.Hashtable;

public class STypeFaceProvider {

    /**
     * Keyed by asset path and never cleared; the initial capacity of 4 is only a sizing hint.
     */
    private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<>(4);

    /**
     * A miss loads the file from assets and stores it, so later calls with the same path return
     * the same object.
     */
    public static Typeface getTypeFace(String fontName) {
        Typeface tempTypeface = sTypeFaces.get(fontName);
        if (tempTypeface == null) {
            tempTypeface = Typeface.createFromAsset(AppManager.getContext().getAssets(), fontName);
            sTypeFaces.put(fontName, tempTypeface);
        }
        return tempTypeface;
    }

    /**
     * Any code outside 0 to 4 falls back to MEDIUM.
     */
    public static String getFontNameForValue(int value) {
        switch (value) {
            case FONTS_VALUES.BOLD:
                return FONTS.BOLD;
            case FONTS_VALUES.MEDIUM:
                return FONTS.MEDIUM;
            case FONTS_VALUES.CONDENSED:
                return FONTS.CONDENSED;
            case FONTS_VALUES.LIGHT:
                return FONTS.LIGHT;
            case FONTS_VALUES.THIN:
                return FONTS.THIN;
        }
        return FONTS.MEDIUM;
    }

    public static class FONTS {
        public static final String BOLD = "fonts/Roboto-Bold.ttf";
        public static final String MEDIUM = "fonts/Roboto-Regular.ttf";
        public static final String CONDENSED = "fonts/Roboto-Condensed.ttf";
        public static final String LIGHT = "fonts/Roboto-Light.ttf";
        public static final String THIN = "fonts/Roboto-Thin.ttf";
    }

    /**
     * Codes are matched by value, so their numbering need not follow the order of the switch
     * cases.
     */
    public static class FONTS_VALUES {
        public static final int BOLD = 0;
        public static final int MEDIUM = 1;
        public static final int LIGHT = 2;
        public static final int THIN = 3;
        public static final int CONDENSED = 4;
    }
}
