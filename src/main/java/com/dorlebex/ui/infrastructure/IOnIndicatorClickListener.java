/*
 * Single-method callback that receives the integer index of a clicked indicator.
 */
package com.dorlebex.ui.infrastructure;

public interface IOnIndicatorClickListener {

    public void onIndicatorClick(int i);

}
