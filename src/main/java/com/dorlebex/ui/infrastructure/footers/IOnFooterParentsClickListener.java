/*
 * Callbacks for a parents footer: a general click, an avatar click, and indicator pages.
 */
package com.dorlebex.ui.infrastructure.footers;

public interface IOnFooterParentsClickListener {
	public void onClick();

	public void onIndicatorClick(int page);
	
	public void onAvatarClick();
}
