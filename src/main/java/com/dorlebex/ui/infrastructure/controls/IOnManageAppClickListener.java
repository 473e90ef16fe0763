/*
 * Single callback that passes a package name when an item is clicked.
 */
package com.dorlebex.ui.infrastructure.controls;

public interface IOnManageAppClickListener {
    void onItemClick(String packageName);
}
