/*
 * Callbacks a host receives as the banner becomes ready, is added, fails or closes.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

public interface DorlebexBannerListener {

    void onBannerReady();

    void onBannerViewAdded();

    void onBannerError(String errorMessage);

    void onBannerClose();


}
