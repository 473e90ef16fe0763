/*
 * Turns SDK init results posted on the default EventBus into calls on one SDKEventListener. It
 * unregisters itself after the first EventMessage of any type, so one registration gives at most
 * one callback.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class SDKGeneralEventSignObj {


    private static final String ERROR_MSG_NO_SERVER_RESULT      = "SDK init failed: No server result.";
    private static final String ERROR_MSG_VALIDATION_FAILED    = "SDK init failed: Validation exception.";


    /**
     * May be null; events still arrive and still end the subscription, but no callback is made.
     */
    private SDKEventListener mSDKEventListener;


    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        if (mSDKEventListener != null) {
            switch (eventMessage.getMessageType()) {
                case INIT_SDK:
                    mSDKEventListener.onInitSuccess();
                    break;

                case INIT_SDK_FAIL_NO_SERVER_RESULT:
                    mSDKEventListener.onInitError(ERROR_MSG_NO_SERVER_RESULT);
                    break;

                case INIT_SDK_FAIL_VALIDATION_EXCEPTION:
                    mSDKEventListener.onInitError(ERROR_MSG_VALIDATION_FAILED);
                    break;

                // Other message types call nothing but still end the subscription below.
                default: {
                    break;
                }
            }
        }

        EventBus.getDefault().unregister(this);
    }

    public void setSDKListener(SDKEventListener sdkEventListener) {
        this.mSDKEventListener = sdkEventListener;
    }

}
