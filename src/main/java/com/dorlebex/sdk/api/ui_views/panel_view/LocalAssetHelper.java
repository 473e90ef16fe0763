package com.dorlebex.sdk.api.ui_views.panel_view;

import java.io.File;

/**
 * The local files of a panel handle's button images: the legacy set (whole open/close buttons)
 * or the newer set (background and foreground layers).
 */
public class LocalAssetHelper {

    public File legacyBtnOpenAsset;
    public File legacyBtnCloseAsset;
    public File legacyBtnDefaultOpenSponsoredAsset;
    public File openBtnAssetBg;
    public File openBtnAssetFrg;
    public File closeBtnAssetBg;
    public File closeBtnAssetFrg;

    /** The legacy set is used when the style brought no newer background images. */
    public boolean isLegacyParams() {
        return !exists(openBtnAssetBg) && !exists(closeBtnAssetBg)
                && (exists(legacyBtnOpenAsset) || exists(legacyBtnCloseAsset));
    }

    private static boolean exists(File file) {
        return file != null && file.exists() && file.length() > 0;
    }
}
