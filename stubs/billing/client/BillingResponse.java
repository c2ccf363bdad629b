// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package billing.client;

public class BillingResponse {
    public final int responseCode;

    public BillingResponse(int responseCode) {
        this.responseCode = responseCode;
    }
}
