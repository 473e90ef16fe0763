// Stand-in for the Google Play in-app billing helper: Google Play billing can't be had here, so
// setup and every purchase answer "billing unavailable" (unpaid); no purchase ever succeeds.
package com.dorlebex.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private boolean mDisposed;

    /**
     * This stub ignores both arguments. Google's sample helper keeps the context and uses the key
     * to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) listener.onIabSetupFinished(unavailable());
    }

    public void dispose() { mDisposed = true; }

    public void flagEndAsync() {
    }

    /** No store catalogue here: every asked product is listed as a one-time ("inapp") product. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, sku));
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) listener.onIabPurchaseFinished(unavailable(), null);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, requestCode, listener, extraData);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) listener.onConsumeFinished(purchase, unavailable());
    }

    /**
     * This stub always returns false. The sample helper returns true for its own purchase request
     * code and finishes that purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private IabResult unavailable() {
        return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, mDisposed ? "IabHelper was disposed of." : UNAVAILABLE);
    }
}
