package com.dorlebex.ui.custom_views.pull_to_refresh;

/**
 * Callbacks a PtrFrameLayout sends to its header UI across a refresh cycle. Position changes are
 * reported separately while the content view moves.
 */
public interface PtrUIHandler {

	/**
	 * When the content view has reached top and refresh has been completed, view will be reset.
	 * 
	 * @param frame
	 */
	void onUIReset(PtrFrameLayout frame);

	/**
	 * prepare for loading
	 * 
	 * @param frame
	 */
	void onUIRefreshPrepare(PtrFrameLayout frame);

	/**
	 * perform refreshing UI
	 */
	void onUIRefreshBegin(PtrFrameLayout frame);

	/**
	 * perform UI after refresh
	 */
	void onUIRefreshComplete(PtrFrameLayout frame);

	/**
	 * The position of the content view has changed.
	 * 
	 * @param frame
	 * @param isUnderTouch
	 * @param status
	 * @param currentPos
	 * @param lastPos
	 */
	void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos, int lastPos, float currentPercent, float lastPercent);

}
