// Stand-in for the Google Play billing inventory (Google Play billing can't be had here).
package com.dorlebex.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
}
