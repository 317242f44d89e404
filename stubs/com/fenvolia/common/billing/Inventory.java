package com.fenvolia.common.billing;

import java.util.HashMap;

/**
 * Stand-in for Inventory of the Google Play In-app Billing (v3) helper: the purchases owned,
 * by SKU. IabHelper answers an empty one; only a test adds purchases.
 */
public class Inventory {

    private HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
