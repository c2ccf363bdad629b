// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import app.billing.AcknowledgeListener;

import billing.client.BillingResponse;

/** Time-out of a consume call: reports SERVICE_TIMEOUT (-3). */
public class z implements Runnable {
    private final AcknowledgeListener listener;
    private final g params;

    public z(AcknowledgeListener listener, g params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.onAcknowledged(new BillingResponse(-3), params.a);
    }
}
