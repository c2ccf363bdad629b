// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package com.android.billingclient.api;

import billing.client.BillingResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public final JSONObject c;

    /**
     * Takes no signature, unlike Play's Purchase(json, signature).
     */
    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** 1 purchased, 2 pending, 0 unspecified (also when "purchaseState" is missing). */
    public int a() {
        return c.optInt("purchaseState", 0);
    }

    public String b() {
        return c.optString("purchaseToken", null);
    }

    public String c() {
        return c.optString("productId");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + c;
    }

    public static class PurchasesResult {
        public final List<Purchase> a;
        public final BillingResponse b;

        public PurchasesResult(List<Purchase> a, BillingResponse b) {
            this.a = a;
            this.b = b;
        }
    }
}
