package com.dorlebex.sdk.api.general.enums;

/**
 * The kind of HTML ad an item carries ("html_type" in its ext parameters).
 */
public enum HtmlType {
    NONE(0), VAST(1), MRAID(2), DOUBLE_CLICK(3), SUPER_AWESOME(4), JAVASCRIPT(5);

    private final int value;

    HtmlType(int value) {
        this.value = value;
    }

    public static int getValueFromType(HtmlType type) {
        return type == null ? NONE.value : type.value;
    }

    /** Unknown values give NONE. */
    public static HtmlType getTypeByValue(int value) {
        for (HtmlType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
