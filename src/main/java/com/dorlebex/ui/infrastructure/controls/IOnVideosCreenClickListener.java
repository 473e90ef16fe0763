/*
 * Single no-argument callback for a click on the video screen.
 */
package com.dorlebex.ui.infrastructure.controls;

public interface IOnVideosCreenClickListener {
    void onVideoScreenClick();
}
