package com.dorlebex.sdk.api.interfaces;

/**
 * Lets a one-item view enable or disable the widget that holds it.
 */
public interface AnotherInterface {
    void toggleWidgetState(boolean enable);
}
