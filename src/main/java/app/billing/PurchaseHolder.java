/*
 * Holds a BillingManager reference passed in at construction and nothing else.
 */
package app.billing;

public final class PurchaseHolder {
    public final BillingManager manager;

    public PurchaseHolder(BillingManager manager) {
        this.manager = manager;
    }
}
