// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import app.billing.PurchaseHolder;

/** Time-out of an acknowledgement. */
public class d0 implements Runnable {
    public d0(PurchaseHolder holder) {
    }

    @Override
    public void run() {
        b.b.b.a.e.d.a_2.b("BillingClient", "Timeout while acknowledging a purchase.");
    }
}
