package com.dorlebex.lib.apk_installer;

/**
 * Text helpers of the installer and gallery titles.
 */
public class StringUtils {

    /**
     * Upper-cases the first character only ("video games" gives "Video games"); null and ""
     * come back as given.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
