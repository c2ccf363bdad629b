// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import app.billing.AcknowledgeListener;

import billing.client.BillingResponse;

import java.util.concurrent.Callable;

/** Consumes a purchase: with no service behind it, it reports OK. */
public class y implements Callable<Void> {
    private final g params;
    private final AcknowledgeListener listener;

    public y(c_2 client, g params, AcknowledgeListener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        // Always OK; Play reports the service's answer.
        listener.onAcknowledged(new BillingResponse(0), params.a);
        return null;
    }
}
