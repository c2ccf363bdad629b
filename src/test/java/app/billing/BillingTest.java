/*
 * Robolectric tests for billing and licensing: purchases reported by broadcast or by a connected
 * billing client, subscription expiry and the catalog's product ids. They also cover the topic
 * lock rules and the buy question that leads to the About screen's Purchases tab. purchase builds
 * a purchase JSON for a product, and broadcast delivers it as the store would, then runs the main
 * looper so the receiver has handled it before the asserts. assertLicensedOnly checks that exactly
 * the given product, or none for null, is licensed.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.TestApp;
import app.license.LicenseManager;
import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    static String purchase(LicenseManager product, long time) {
        // A purchased state with a fixed token; time is the purchase time in milliseconds, from
        // which subscription expiry is computed.
        return "{\"purchaseState\":1,\"purchaseToken\":\"t\",\"productId\":\"" + product.appId
                + "\",\"purchaseTime\":" + time + "}";
    }

    /** Plays the store reporting purchases to the receiver that startConnection registered. */
    static void broadcast(int code, String json) {
        AppHelper.context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", code)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(json))));
        // The broadcast is only queued until the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertLicensedOnly(LicenseManager owned) {
        for (LicenseManager product : AppHelper.getSettings().products)
            assertEquals(product.appId, product == owned, product.isLicensed());
    }

    @Test
    public void startingHereLeavesEveryProductUnlicensed() {
        // Without the billing service that connectedClientStoresDetailsAndReceipts registers,
        // started stays false and no product is licensed.
        assertFalse(AppHelper.getSettings().billing.started);
        assertLicensedOnly(null);
    }

    @Test
    public void broadcastPurchaseLicensesThatProductAndRefreshesTheTab() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[] changed = {0};
        // Records the count of the last ranged change, to check that the purchase refreshed the
        // Purchases tab.
        about.inAppFragment.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed[0] = count;
            }
        });
        LicenseManager copy = AppHelper.getSettings().copyAbility;
        broadcast(1, purchase(copy, 0));
        // Response code 1 is the billing cancel code: a toast, no stored key and no license.
        assertEquals("purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.getPrefs().getString("inAppKeyStrings", ""));
        assertLicensedOnly(null);

        broadcast(0, purchase(copy, 0));
        assertTrue(AppPrefs.getPrefs().getString("inAppKeyStrings", "").contains(copy.getDeviceHash()));
        assertLicensedOnly(copy);
        // After the successful purchase, a ranged change of 16 rows must have reached the tab's
        // adapter.
        assertEquals(16, changed[0]);
    }

    @Test
    public void subscriptionExpiryFollowsItsPeriod() throws Exception {
        ProductCatalog catalog = AppHelper.getSettings();
        LicenseManager month = catalog.monthSubscription;
        // P1M gives the month product a one-month period before its purchase arrives.
        catalog.setSkuDetails(Arrays.asList(new SkuDetails(
                "{\"productId\":\"" + month.appId + "\",\"subscriptionPeriod\":\"P1M\"}")));
        long now = System.currentTimeMillis();
        broadcast(0, purchase(month, now - 45 * DAY));
        long ahead = month.expiry.getTime() - now;
        // Expiry moves forward by whole months until it is past now: two months after a purchase
        // 45 days ago is about 14 to 17 days ahead, inside the 12 to 19 day window.
        assertTrue(ahead > 12 * DAY && ahead < 19 * DAY);
        // The stored subscription date matches the expiry to the minute.
        assertEquals(month.expiry.getTime() / 60000,
                AppPrefs.getDate("subscriptionDate" + month.getDeviceHash(), 0).getTime() / 60000);
    }

    @Test
    public void connectedClientStoresDetailsAndReceipts() throws Exception {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        // Registering a service for the bind intent lets the billing client connect under
        // Robolectric.
        shadowOf(AppHelper.context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        ProductCatalog catalog = AppHelper.getSettings();
        LicenseManager copy = catalog.copyAbility;
        // the bind answers on the main looper: fill the store before it runs
        catalog.billing.billingClient.known.add(new SkuDetails("{\"productId\":\"" + copy.appId + "\",\"price\":\"$1\"}"));
        catalog.billing.billingClient.owned.add(new Purchase(purchase(copy, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        // The store's price, which InAppFragment shows instead of the catalog price once details
        // exist.
        assertEquals("$1", copy.skuDetails.b.optString("price"));
        assertLicensedOnly(copy);
        assertTrue(catalog.billing.started);
    }

    @Test
    public void catalogIdsLockGateAndQuestion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ProductCatalog catalog = AppHelper.getSettings();
        assertEquals("ru.example.code_samples_csharp.full_version", catalog.fullVersion.appId);
        assertEquals("ru.example.code_samples_csharp.full_version_subscription_1", catalog.monthSubscription.appId);
        assertEquals("ru.example.code_samples_csharp.unlock_topics", catalog.unlockTopics.appId);
        assertEquals("ru.example.code_samples.csharp_samples", catalog.products.get(5).appId);

        // With topic 3 current, isLocked is false with no key or with the key of products[4], and
        // true once the key of products[5] or of the full version is stored.
        AppHelper.cachedVersion = 3;
        assertFalse(catalog.isLocked());
        AppPrefs.setInAppKeys(catalog.products.get(4).getDeviceHash()); // Java samples
        assertFalse(catalog.isLocked());
        AppPrefs.setInAppKeys(catalog.products.get(5).getDeviceHash()); // C# samples
        assertTrue(catalog.isLocked());
        AppPrefs.setInAppKeys(catalog.fullVersion.getDeviceHash());
        assertTrue(catalog.isLocked());

        // Opens the pay-topic dialog; its positive button must start AboutActivity.
        catalog.showQuestion(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.pay_topic_question),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is replayed into a new AboutActivity; its title Purchases shows the
        // intent selected that tab, since the tab listener sets the title from the shown tab.
        AboutActivity opened = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchases", opened.getTitle().toString());
    }
}
