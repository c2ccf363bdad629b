// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package billing.client;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchasesCallback {
    void onPurchasesUpdated(BillingResponse billingResult, List<SkuDetails> details);
}
