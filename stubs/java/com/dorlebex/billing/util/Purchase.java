// Stand-in for a Google Play in-app purchase record (Google Play billing can't be had here);
// the stand-in IabHelper never hands one to a successful purchase.
package com.dorlebex.billing.util;

public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final long mPurchaseTime;

    public Purchase(String sku, String orderId, String developerPayload, String originalJson, long purchaseTime) {
        mSku = sku;
        mOrderId = orderId;
        mDeveloperPayload = developerPayload;
        mOriginalJson = originalJson;
        mPurchaseTime = purchaseTime;
    }

    public String getSku() { return mSku; }

    public String getOrderId() { return mOrderId; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String getOriginalJson() { return mOriginalJson; }

    public long getPurchaseTime() { return mPurchaseTime; }
}
