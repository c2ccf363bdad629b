/*
 * Handles an updated list for in-app products: a non-empty list is stored as SKU details, the
 * billing client's a is called with "inapp", qualifying purchases append a device hash to the
 * receipt string, and every returned purchase is acknowledged. The success flag and receipt string
 * are atomics supplied by the constructor's caller, so their values outlive this callback.
 */
package app.billing;

import billing.client.BillingResponse;
import billing.client.PurchasesCallback;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class InAppPurchaseHandler implements PurchasesCallback {
    public final BillingManager manager;
    /**
     * Set once a query succeeds and never cleared here, so a true left by an earlier call also
     * triggers the save below.
     */
    public final AtomicBoolean succeeded;
    public final AtomicReference receiptLog;

    public InAppPurchaseHandler(BillingManager manager, AtomicBoolean succeeded, AtomicReference receiptLog) {
        this.manager = manager;
        this.succeeded = succeeded;
        this.receiptLog = receiptLog;
    }

    @Override
    public final void onPurchasesUpdated(BillingResponse billingResult, List list) {
        final BillingManager manager = this.manager;
        final AtomicBoolean succeeded = this.succeeded;
        final AtomicReference receiptLog = this.receiptLog;
        Objects.requireNonNull(manager);
        // An empty list does nothing at all, so manager.started stays unchanged.
        if (list.size() != 0) {
            manager.productProvider.setSkuDetails(list);
            Purchase.PurchasesResult result = manager.billingClient.a("inapp");
            BillingResponse queryResult = result.b;
            if (queryResult.responseCode == 0) {
                succeeded.set(true);
                for (Object entry : result.a) {
                    Purchase purchase = (Purchase) entry;
                    // Only entries whose a() returns 1 add to the receipt string, but every entry
                    // is acknowledged.
                    if (purchase.a() == 1) {
                        String receipts = (String) receiptLog.get();
                        String productId = purchase.c();
                        // Receipts build up by concatenation: with "" stored and hashes h1 then h2
                        // appended, the string becomes "h1h2".
                        receiptLog.set(receipts + AppHelper.getSettings().findProduct(productId).getDeviceHash());
                    }
                    manager.acknowledgePurchase(purchase);
                }
            }
            if (succeeded.get()) {
                AppPrefs.setInAppKeys((String) receiptLog.get());
            }
            manager.updateAboutList();
            // started is set only after a non-empty list, whether or not the query succeeded.
            manager.started = true;
        }
    }
}
