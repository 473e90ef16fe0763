// Stand-in for a Google Play product's details (Google Play billing can't be had here).
package com.dorlebex.billing.util;

public class SkuDetails {
    private final String mSku;
    private final String mType;

    public SkuDetails(String type, String sku) {
        mType = type;
        mSku = sku;
    }

    public String getSku() { return mSku; }

    public String getType() { return mType; }
}
