package com.dorlebex.lib.util;

import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for server links, prices and form input.
 */
public class StringUtils {

    private static final Pattern IMAGE_SIZE_PATTERN = Pattern.compile("(\\d+)[xX](\\d+)");

    /**
     * Trims the link, gives a scheme-relative link ("//host/...") the https scheme and encodes
     * spaces. Null stays null.
     */
    public static String fixUrlLink(String url) {
        if (url == null) {
            return null;
        }
        String fixed = url.trim().replace(" ", "%20");
        if (fixed.startsWith("//")) {
            fixed = "https:" + fixed;
        }
        return fixed;
    }

    /**
     * The last "WIDTHxHEIGHT" in the string (e.g. ".../thumb_400x300.jpg" gives {400, 300});
     * {0, 0} when there is none.
     */
    public static int[] extractImageSizeFromString(String str) {
        int[] size = new int[2];
        if (str != null) {
            Matcher matcher = IMAGE_SIZE_PATTERN.matcher(str);
            while (matcher.find()) {
                try {
                    size[0] = Integer.parseInt(matcher.group(1));
                    size[1] = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    size[0] = 0;
                    size[1] = 0;
                }
            }
        }
        return size;
    }

    /**
     * Splits a price into its whole part and its two-digit remainder with the point:
     * 4.99 gives {"4", ".99"}.
     */
    public static String[] breakFloatNumberToParts(float number) {
        String formatted = String.format(Locale.US, "%.2f", number);
        int point = formatted.indexOf('.');
        return new String[]{formatted.substring(0, point), formatted.substring(point)};
    }

    public static boolean getIsEmaiAddresslValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
