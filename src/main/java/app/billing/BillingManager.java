/*
 * Connects to the billing service, reads back existing in-app and subscription purchases, and
 * handles purchase updates that arrive through the c callback. startConnection builds the client
 * with this object as its update listener, registers a receiver for purchase-update broadcasts and
 * binds to the billing service in com.android.vending. When setup reports code 0, it sends an
 * "inapp" query and, if the support check passes, a "subs" query; both handlers share one status
 * flag and one text buffer. acknowledgePurchase reads billingClient, purchaseListener and
 * acknowledgeListener, which only startConnection sets, so startConnection must run first.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import b.a.a.a.c0;
import b.a.a.a.d0;
import b.a.a.a.r;
import b.a.a.a.s;
import b.a.a.a.v;
import b.a.a.a.w;
import b.a.a.a.y;
import b.a.a.a.z;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.InAppFragment;
import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;

public class BillingManager implements b.a.a.a.h {
    /**
     * Supplies the product ids for both purchase queries and applies each successful purchase in
     * c.
     */
    public final ProductCatalog productProvider;
    /**
     * Null until startConnection runs, which creates a new client on every call that passes the
     * started check.
     */
    public b.a.a.a.b_2 billingClient;
    /**
     * Created at the end of startConnection; acknowledgePurchase uses it as the callback for the
     * acknowledge request.
     */
    public PurchaseHolder purchaseListener;
    /**
     * Created at the end of startConnection; acknowledgePurchase uses it as the callback for the
     * consume request.
     */
    public AcknowledgeListener acknowledgeListener;

    public BillingManager(ProductCatalog productProvider) {
        this.productProvider = productProvider;
    }

    /**
     * Sends an acknowledge request and then a consume request with the same purchase token, each
     * through client.g with a 30000 ms timeout.
     */
    public void acknowledgePurchase(Purchase purchase) {
        // The default of true makes a purchase with no "acknowledged" key count as acknowledged,
        // so it is skipped; only a() == 1 proceeds.
        if (purchase.a() == 1 && !purchase.c.optBoolean("acknowledged", true)) {
            // acknowledge the purchase, the result is only logged
            String token = purchase.b();
            // A null token throws before any request is sent.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            b.a.a.a.a_2 acknowledgeParams = new b.a.a.a.a_2();
            acknowledgeParams.a = token;
            b.a.a.a.c_2 client = (b.a.a.a.c_2) billingClient;
            // Branches are tried in order: client.c() false, empty token, client.m false, then the
            // request itself; only a null from client.g makes the last branch call client.e() and
            // log.
            if (!client.c()) {
                b.a.a.a.f result = s.l;
                // Throws NullPointerException if the holder was built without a manager.
                Objects.requireNonNull(purchaseListener.manager);
                Log.d("Billing", "Purchase acknowledged");
            } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                b.b.b.a.e.d.a_2.b("BillingClient", "Please provide a valid purchase token.");
                b.a.a.a.f result = s.i;
                Objects.requireNonNull(purchaseListener.manager);
                Log.d("Billing", "Purchase acknowledged");
            } else if (!client.m) {
                b.a.a.a.f result = s.b;
                Objects.requireNonNull(purchaseListener.manager);
                Log.d("Billing", "Purchase acknowledged");
            } else if (client.g(new c0(client, acknowledgeParams, purchaseListener), 30000L, new d0(purchaseListener)) == null) {
                client.e();
                Objects.requireNonNull(purchaseListener.manager);
                Log.d("Billing", "Purchase acknowledged");
            }
            // then consume it
            String consumeToken = purchase.b();
            if (consumeToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            b.a.a.a.g consumeParams = new b.a.a.a.g();
            consumeParams.a = consumeToken;
            if (!client.c()) {
                b.a.a.a.f result = s.l;
            } else {
                // A non-null return ends the method before the shared log below.
                if (client.g(new y(client, consumeParams, acknowledgeListener), 30000L, new z(acknowledgeListener, consumeParams)) != null) {
                    return;
                }
                client.e();
            }
            // Reached when client.c() is false or when client.g returned null.
            Objects.requireNonNull(acknowledgeListener.manager);
            Log.d("Billing", "Purchase acknowledged");
        }
    }

    @Override
    public void c(b.a.a.a.f billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.a;
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // Purchases whose a() is not 1 are skipped without any message.
                if (purchase.a() == 1) {
                    Toast.makeText(AppHelper.context, "purchase success: " + purchase.toString(), Toast.LENGTH_SHORT).show();
                    String pkg = purchase.c();
                    // Stored keys are concatenated with no separator. For example, stored "AB"
                    // plus hash "CD" saves "ABCD", while hash "AB" again leaves it unchanged.
                    String inAppKeyStrings = AppPrefs.getPrefs().getString("inAppKeyStrings", "");
                    // findProduct must return a product for this value, or getDeviceHash throws.
                    String packageStr = AppHelper.getSettings().findProduct(pkg).getDeviceHash();
                    if (!inAppKeyStrings.contains(packageStr)) {
                        inAppKeyStrings = inAppKeyStrings + packageStr;
                        AppPrefs.setInAppKeys(inAppKeyStrings);
                    }
                    // The key is saved before acknowledging and applying, so it persists even if a
                    // later step throws.
                    acknowledgePurchase(purchase);
                    productProvider.applyPurchase(purchase);
                    updateAboutList();
                }
            }
        } else {
            Toast.makeText(AppHelper.context, responseCode == 1 ? "purchase cancelled" : "purchase error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes only when the current context is an AboutActivity with an InAppFragment. It marks
     * rows 0 to size-1 changed, so an empty list notifies nothing.
     */
    public final void updateAboutList() {
        Context context = AppHelper.context;
        if (context instanceof AboutActivity)
        {
            final AboutActivity act = (AboutActivity) context;
            final InAppFragment inAppFragment = act.inAppFragment;
            if (inAppFragment != null) {
                InAppFragment.PurchaseAdapter adapter = inAppFragment.adapter;
                int size = inAppFragment.purchases.size();
                adapter.notifyItemRangeChanged(0, size);
            }
        }
    }

    public void startConnection()
    {
        // Once started is true, repeated calls leave the existing client and holders in place.
        if (started)
        {
            return;
        }
        if (AppHelper.context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Passing this makes purchase updates arrive in c.
        billingClient = new b.a.a.a.c_2(null, AppHelper.context, this);
        b.a.a.a.d listener = new b.a.a.a.d() {
            @Override
            public void a(b.a.a.a.f billingResult) {
                // Both queries run only when setup reports code 0.
                if (billingResult.a == 0) {
                    // The same flag and reference go to both handlers, so state one handler sets
                    // is visible to the other.
                    AtomicBoolean status = new AtomicBoolean(false);
                    AtomicReference<String> fullDataString = new AtomicReference<>("");
                    // The same product id list is used for the "inapp" and "subs" queries.
                    List<String> inappPurchases = productProvider.getProductIds();
                    ArrayList purchaseList = new ArrayList(inappPurchases);
                    b.a.a.a.i inappPurchaseRequest = new b.a.a.a.i();
                    inappPurchaseRequest.a = "inapp";
                    inappPurchaseRequest.b = purchaseList;
                    billingClient.b(inappPurchaseRequest, new InAppPurchaseHandler(BillingManager.this, status, fullDataString));
                    // subscriptions are queried only when the client supports them
                    b.a.a.a.c_2 client = (b.a.a.a.c_2) billingClient;
                    // Picks s.l when client.c() is false, s.k when client.h is true, otherwise
                    // s.h, and queries subscriptions only if that result's code is 0.
                    boolean containsSubscriptions = (!client.c() ? s.l : client.h ? s.k : s.h).a == 0;
                    if (containsSubscriptions) {
                        inappPurchases = productProvider.getProductIds();
                        purchaseList = new ArrayList(inappPurchases);
                        inappPurchaseRequest = new b.a.a.a.i();
                        inappPurchaseRequest.a = "subs";
                        inappPurchaseRequest.b = purchaseList;
                        billingClient.b(inappPurchaseRequest, new SubscriptionPurchaseHandler(BillingManager.this, status, fullDataString));
                    }
                }
            }
        };
        final b.a.a.a.c_2 billingClient = (b.a.a.a.c_2) this.billingClient;
        // There are four outcomes: an existing connection reports s.k at once, state 1 reports
        // s.d, state 3 reports s.l, and any other state starts a new bind.
        if (billingClient.c()) {
            b.b.b.a.e.d.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            listener.a(s.k);
        } else {
            int state = billingClient.a;
            if (state == 1) {
                b.b.b.a.e.d.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                listener.a(s.d);
            } else if (state == 3) {
                b.b.b.a.e.d.a_2.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                listener.a(s.l);
            } else {
                // State becomes 1 before binding, so a repeated call takes the state-1 branch; a
                // failed bind resets it to 0.
                billingClient.a = 1;
                w receiverHolder = billingClient.d;
                v receiver = receiverHolder.b;
                Context context = receiverHolder.a;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The b_4 flag keeps the receiver from being registered twice on the same context.
                if (!receiver.b_4) {
                    context.registerReceiver(receiver.c.b, intentFilter);
                    receiver.b_4 = true;
                }
                b.b.b.a.e.d.a_2.a("BillingClient", "Starting in-app billing setup.");
                // This r instance, wrapping the listener, is the ServiceConnection passed to
                // bindService below.
                billingClient.g = new r(billingClient, listener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is considered, and it must belong to
                // com.android.vending and have a name.
                List<ResolveInfo> queryIntentServices = billingClient.e.getPackageManager().queryIntentServices(intent, 0);
                boolean bound = false;
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String serviceName = serviceInfo.name;
                        String message = null;
                        if ("com.android.vending".equals(packageName) && serviceName != null) {
                            ComponentName componentName = new ComponentName(packageName, serviceName);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(componentName);
                            intent2.putExtra("playBillingLibraryVersion", billingClient.b_4);
                            if (billingClient.e.bindService(intent2, billingClient.g, Context.BIND_AUTO_CREATE)) {
                                b.b.b.a.e.d.a_2.a("BillingClient", "Service was bonded successfully.");
                                bound = true;
                            } else {
                                message = "Connection to Billing service is blocked.";
                            }
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        if (message != null) {
                            b.b.b.a.e.d.a_2.b("BillingClient", message);
                        }
                    }
                }
                // No resolved service, a null serviceInfo, a wrong package or a refused bind all
                // end here and report s.c.
                if (!bound) {
                    billingClient.a = 0;
                    b.b.b.a.e.d.a_2.a("BillingClient", "Billing service unavailable on device.");
                    listener.a(s.c);
                }
            }
        }
        // Created after the connection attempt, even when the listener has already run
        // synchronously above.
        purchaseListener = new PurchaseHolder(this);
        acknowledgeListener = new AcknowledgeListener(this);
    }


    /**
     * Starts false and is checked on entry to startConnection.
     */
    public boolean started = false;
}
