/*
 * Callback that reports a measured avatar size as width and height.
 */
package com.dorlebex.ui.infrastructure.footers;

public interface IOnAvatarSizeGotListener {
	void onSizeGot(int _width, int _height);
}
