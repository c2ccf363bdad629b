// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void c(f billingResult, List<Purchase> purchases);
}
