/*
 * Carries one event: a type fixed at construction plus an optional string parameter that can be
 * set afterwards.
 */
package com.dorlebex.sdk.api.general;

public class EventMessage {
    public MessageType getMessageType() {
        return mMessageType;
    }

    public EventMessage(MessageType messageType) {
        mMessageType = messageType;
    }

    /**
     * Stays null until setAdditionalParam is called; the getter returns whatever was last set.
     */
    private String mParam;

    public String getAdditionalParam() {
        return mParam;
    }

    public void setAdditionalParam(String param) {
        mParam = param;
    }

    /**
     * Assigned only by the constructor and has no setter, so it never changes.
     */
    private MessageType mMessageType;

    public enum MessageType {
        VIDEO_UNIT_BUTTON_READY, INIT_SDK, INIT_SDK_FAIL_NO_SERVER_RESULT, INIT_SDK_FAIL_VALIDATION_EXCEPTION, INIT_FEED_BUTTON, PLAYER_OPEN, MAXIMIZED_PLAYER_OPEN,
        MAXIMIZED_PLAYER_CLOSE, PLAYER_CLOSE, HTML_FULL_VIEW_CLOSE, INTERSTITIAL_AD_CLOSE, PARENTAL_DIALOG_CLOSE, WEB_PLAYER_DIALOG_CLOSED,
        CLOSE_VIDEO_UNIT, OPENED, CLOSED, READY, LOAD_FAILED, NO_OFFERS, REWARDED, REWARDED_VIDEO_STARTED
    }
}
