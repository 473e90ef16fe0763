/*
 * An empty helper type that PurchaseFragment creates during initFragment.
 */
package com.dorlebex.ui.activities.main_activity.fragments.purchase_fragment;

public class PurchaseFragmentHelper {
}
