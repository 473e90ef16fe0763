/*
 * Extends EventMessage with the widget type given at construction, read back through
 * getWidgetType.
 */
package com.dorlebex.sdk.api.general;

import com.dorlebex.sdk.api.general.enums.WidgetType;

/**
 *  Adds Widget type parameter to {@link EventMessage}
 */
public class WidgetEventMessage extends EventMessage{

    private WidgetType mWidgetType;


    /**
     * The message type goes to EventMessage; the widget type is stored unchecked and may be null.
     */
    public WidgetEventMessage(MessageType messType, WidgetType widgetType) {
        super(messType);
        mWidgetType = widgetType;
    }


    public WidgetType getWidgetType() {
        return mWidgetType;
    }
}
