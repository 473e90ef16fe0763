/*
 * Callback for a view to signal that content was added to it.
 */
package com.dorlebex.ui.views;

public interface IOnFlashContentAdded {
    void onViewAdded();
}
