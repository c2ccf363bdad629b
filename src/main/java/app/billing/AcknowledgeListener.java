/*
 * Acknowledgement callback that checks its BillingManager is non-null and logs a debug line under
 * the Billing tag; the result and token are not read.
 */
package app.billing;

import android.util.Log;

import billing.client.BillingResponse;

import java.util.Objects;

public final class AcknowledgeListener {
    public final BillingManager manager;

    public AcknowledgeListener(BillingManager manager) {
        this.manager = manager;
    }

    public final void onAcknowledged(BillingResponse billingResult, String token) {
        Objects.requireNonNull(manager);
        Log.d("Billing", "Purchase acknowledged");
    }
}
