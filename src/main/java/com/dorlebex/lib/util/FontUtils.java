/*
 * Caches typefaces built from asset paths in a static map, creating each on its first request and
 * returning the stored instance afterwards. The FONT_TYPE constants supply two such asset paths
 * through getValue.
 */
package com.dorlebex.lib.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontUtils {


    public enum FONT_TYPE {
        DOSIS_MEDIUM("font/dosis/Dosis-Medium.ttf"),
        DOSIS_BOLD("font/dosis/Dosis-Bold.ttf");

        private String mValue;

        FONT_TYPE(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }
    }


    private static HashMap<String, Typeface> sFontHashMap = new HashMap();

    public static Typeface getFont(Context context, String fileName) {

        Typeface typeface = null;
        if (sFontHashMap == null) {
            sFontHashMap = new HashMap();
        }
        if (sFontHashMap.containsKey(fileName)) {
            if (sFontHashMap.get(fileName) != null) {
                typeface = sFontHashMap.get(fileName);
            }
        }
        if (typeface == null) {
            // The Context is used only on a cache miss, and only non-null typefaces are stored, so
            // a miss is retried on the next request.
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            if (typeface != null) {
                sFontHashMap.put(fileName, typeface);
            }
        }
        return typeface;
    }
}
