/*
 * A concrete class with empty bodies for web-view lifecycle, ad-readiness, reward and
 * store-forwarding callbacks. A listener subclasses it and overrides only the events it cares
 * about; any callback left unoverridden does nothing.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import org.json.JSONObject;

public class IOnHtmlWebViewInterface {

	public void onClose() {
	}

	public void onHtmlStartLoading() {
	}

	public void onHtmlFinishedLoading() {
	}

	public void onErrorReceived() {
	}

	public void onDonePlayBack() {
	}

	public void onAdStateChanged(HtmlViewWrapper.AdState state) {
	}

	public void toggleWidgetState(boolean isEnabled) {
	}

	public void onOpenMaximized() {
	}

	public void onViewReady() {
	}
	public void onViewReady2() {
	}

	public void onRewarded() {
	}

	public void onRewardedVideoStarted() {
	}

	public void onNotifyAdReady(boolean isAdReady, final JSONObject ad) {
	}

	public void onNotifyVastReady(boolean isVastReady, final JSONObject ad) {
	}

	/**
	 * The event detail arrives here as a single string, unlike the separate viral category and
	 * action fields in the JavaScript-side forwardToGooglePlay.
	 */
	public void forwardToGooglePlay(String google_applicationId, String google_campaign, String google_source, String google_trackingID, String playerEventDetail) {

    }

}
