// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import app.billing.PurchaseHolder;

import java.util.concurrent.Callable;

/** Acknowledges a purchase: with no service behind it, that is only logged. */
public class c0 implements Callable<Void> {
    private final String token;

    public c0(c_2 client, a_2 params, PurchaseHolder holder) {
        token = params.a;
    }

    @Override
    public Void call() {
        b.b.b.a.e.d.a_2.a("BillingClient", "Acknowledged " + token);
        return null;
    }
}
