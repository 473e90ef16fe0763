package com.dorlebex.sdk.api.general.enums;

/**
 * The type of a content item; the numbers are the "type" values the ad service sends.
 */
public enum ContentType {
    NONE(0), WEB_GAME_URL(1), WEBSITE_URL(2), EXTERNAL_BROWSER_URL(3), GOOGLE_PLAY_APPLICATION(4),
    PROMOTED_PLAY_APPLICATION(5), ROVIO_ITEM(6), HTML(7);

    private final int value;

    ContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values give NONE. */
    public static ContentType getTypeByValue(int value) {
        for (ContentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
