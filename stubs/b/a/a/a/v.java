// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives "com.android.vending.billing.PURCHASES_UPDATED"; a test plays the store with the
 * extras "RESPONSE_CODE" (int, 6 ERROR when missing) and "INAPP_PURCHASE_DATA_LIST"
 * (ArrayList of each purchase's JSON).
 */
public class v extends BroadcastReceiver {
    public final h a;
    public boolean b_4;
    public final w c;

    public v(w c, h a) {
        this.c = c;
        this.a = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Purchase> purchases = new ArrayList<>();
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        if (data != null) {
            for (String json : data) {
                try {
                    // Signatures are ignored; Play pairs each entry with
                    // INAPP_DATA_SIGNATURE_LIST.
                    purchases.add(new Purchase(json));
                } catch (JSONException e) {
                    b.b.b.a.e.d.a_2.b("BillingClient", "Got an exception trying to decode the purchase: " + e);
                }
            }
        }
        a.c(new f(intent.getIntExtra("RESPONSE_CODE", 6)), purchases);
    }
}
