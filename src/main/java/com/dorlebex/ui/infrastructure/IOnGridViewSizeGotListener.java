/*
 * Single-method callback that receives a width and height in pixels or units as reported.
 */
package com.dorlebex.ui.infrastructure;

public interface IOnGridViewSizeGotListener {

    public void onSizeGot(int width, int height);

}
