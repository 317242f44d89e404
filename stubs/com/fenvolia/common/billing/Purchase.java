package com.fenvolia.common.billing;

/**
 * Stand-in for Purchase of the Google Play In-app Billing (v3) helper: one owned item, by SKU.
 */
public class Purchase {

    private String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
