// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import billing.client.BillingResponse;
import billing.client.PurchasesCallback;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/** The client answers unpaid: both lists start empty and only a test fills them. */
public class b_2 {
    public final List<Purchase> owned = new ArrayList<>();
    public final List<SkuDetails> known = new ArrayList<>();

    /**
     * Ignores type; Play returns only purchases of that type.
     */
    public Purchase.PurchasesResult a(String type) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned), new BillingResponse(0));
    }

    public void b(i params, PurchasesCallback callback) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails sku : known) {
            if (params.b.contains(sku.a())) {
                found.add(sku);
            }
        }
        callback.onPurchasesUpdated(new BillingResponse(0), found);
    }
}
