/*
 * Holds the app's in-app products as sixteen LicenseManager entries. Each entry is built from an
 * id, a localized title and description, a decimal amount and a boolean. The entries at indexes 0,
 * 1, 2, 14 and 15 are also kept in named fields, which hasActiveSubscription and isLocked check.
 * The constructor ends by creating a BillingManager for this catalog and starting its connection.
 * applyPurchase turns a purchase into a stored expiry date, setSkuDetails attaches store details
 * by id, and showQuestion shows a text chosen by build and number.
 */
package app.billing;

import android.database.Cursor;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.database.DatabaseManager;
import app.license.LicenseManager;
import app.util.KeyValueStore;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class ProductCatalog {
    /**
     * Holds exactly 16 entries. The named fields below are read from it by index, so reordering
     * the array changes which product each field points to.
     */
    public final List<LicenseManager> products;
    public LicenseManager fullVersion;
    public LicenseManager monthSubscription;
    public LicenseManager quarterSubscription;
    public LicenseManager copyAbility;
    public LicenseManager unlockTopics;
    /**
     * Receives this catalog in the constructor after every product and named field is set, and its
     * connection is started at once.
     */
    public BillingManager billing;

    public ProductCatalog() {
        LicenseManager[] items = new LicenseManager[16];
        // Product ids in this form join a common prefix, the platform suffix and a fixed tail such
        // as ".full_version", so they differ from build to build.
        items[0] = new LicenseManager(
                KeyValueStore.newBuilder("ru.example.code_samples")
                        .append(AppHelper.getPlatformSuffix())
                        .append(".full_version")
                        .toString(),
                AppHelper.getResourceString(R.string.full_version_title),
                AppHelper.getResourceString(R.string.full_version_desc),
                2.99, false
        );
        items[1] = new LicenseManager(
                KeyValueStore.newBuilder("ru.example.code_samples")
                        .append(AppHelper.getPlatformSuffix())
                        .append(".full_version_subscription_1")
                        .toString(),
                AppHelper.getResourceString(R.string.full_version_title),
                AppHelper.getResourceString(R.string.full_version_desc_1month),
                0.99, true
        );
        items[2] = new LicenseManager(
                KeyValueStore.newBuilder("ru.example.code_samples")
                        .append(AppHelper.getPlatformSuffix())
                        .append(".full_version_subscription_3")
                        .toString(),
                AppHelper.getResourceString(R.string.full_version_title),
                AppHelper.getResourceString(R.string.full_version_desc_3month),
                1.99, true
        );
        // The language sample products use constant ids with no platform suffix, so the id is the
        // same in every build.
        LicenseManager swiftSamples = new LicenseManager("ru.example.code_samples.swift_samples",
                AppHelper.getResourceString(R.string.swift_samples_title),
                AppHelper.getResourceString(R.string.swift_samples_desc),
                0.99, false);
        // purchaseState is matched against AppHelper.cachedVersion in isLocked, and the values 1
        // to 11 line up with the cases of showQuestion, so a language product keeps the same
        // number in both places.
        swiftSamples.purchaseState = 1;
        items[3] = swiftSamples;
        LicenseManager javaSamples = new LicenseManager("ru.example.code_samples.java_samples",
                AppHelper.getResourceString(R.string.java_samples_title),
                AppHelper.getResourceString(R.string.java_samples_desc),
                0.99, false);
        javaSamples.purchaseState = 2;
        items[4] = javaSamples;
        LicenseManager csharpSamples = new LicenseManager("ru.example.code_samples.csharp_samples",
                AppHelper.getResourceString(R.string.csharp_samples_title),
                AppHelper.getResourceString(R.string.csharp_samples_desc),
                0.99, false);
        csharpSamples.purchaseState = 3;
        items[5] = csharpSamples;
        LicenseManager objectiveCSamples = new LicenseManager("ru.example.code_samples.objective_c_samples",
                AppHelper.getResourceString(R.string.obj_c_samples_title),
                AppHelper.getResourceString(R.string.obj_c_samples_desc),
                0.99, false);
        objectiveCSamples.purchaseState = 4;
        items[6] = objectiveCSamples;
        LicenseManager cplusSamples = new LicenseManager("ru.example.code_samples.cplus_samples",
                AppHelper.getResourceString(R.string.cplus_samples_title),
                AppHelper.getResourceString(R.string.cplus_samples_desc),
                0.99, false);
        cplusSamples.purchaseState = 5;
        items[7] = cplusSamples;
        LicenseManager pythonSamples = new LicenseManager("ru.example.code_samples.python_samples",
                AppHelper.getResourceString(R.string.python_samples_title),
                AppHelper.getResourceString(R.string.python_samples_desc),
                0.99, false);
        pythonSamples.purchaseState = 6;
        items[8] = pythonSamples;
        LicenseManager javaScriptSamples = new LicenseManager("ru.example.code_samples.java_script_samples",
                AppHelper.getResourceString(R.string.java_script_samples_title),
                AppHelper.getResourceString(R.string.java_script_samples_desc),
                0.99, false);
        javaScriptSamples.purchaseState = 7;
        items[9] = javaScriptSamples;
        LicenseManager golangSamples = new LicenseManager("ru.example.code_samples.golang_samples",
                AppHelper.getResourceString(R.string.golang_samples_title),
                AppHelper.getResourceString(R.string.golang_samples_desc),
                0.99, false);
        golangSamples.purchaseState = 8;
        items[10] = golangSamples;
        LicenseManager kotlinSamples = new LicenseManager("ru.example.code_samples.kotlin_samples",
                AppHelper.getResourceString(R.string.kotlin_samples_title),
                AppHelper.getResourceString(R.string.kotlin_samples_desc),
                0.99, false);
        kotlinSamples.purchaseState = 9;
        items[11] = kotlinSamples;
        LicenseManager phpSamples = new LicenseManager("ru.example.code_samples.php_samples",
                AppHelper.getResourceString(R.string.php_samples_title),
                AppHelper.getResourceString(R.string.php_samples_desc),
                0.99, false);
        phpSamples.purchaseState = 10;
        items[12] = phpSamples;
        LicenseManager sqlSamples = new LicenseManager("ru.example.code_samples.sql_samples",
                AppHelper.getResourceString(R.string.sql_samples_title),
                AppHelper.getResourceString(R.string.sql_samples_desc),
                0.99, false);
        sqlSamples.purchaseState = 11;
        items[13] = sqlSamples;
        items[14] = new LicenseManager(
                KeyValueStore.newBuilder("ru.example.code_samples")
                        .append(AppHelper.getPlatformSuffix())
                        .append(".code_copy_ability")
                        .toString(),
                AppHelper.getResourceString(R.string.copy_ability_title),
                AppHelper.getResourceString(R.string.copy_ability_desc),
                0.99, false
        );
        // Unlike the other items, the texts here are read through AppHelper.context.getString
        // rather than getResourceString.
        items[15] = new LicenseManager(
                KeyValueStore.newBuilder("ru.example.code_samples")
                        .append(AppHelper.getPlatformSuffix())
                        .append(".unlock_topics")
                        .toString(),
                AppHelper.context.getString(R.string.unlock_topics_title),
                AppHelper.context.getString(R.string.unlock_topics_desc),
                0.99, false
        );
        // Copies the array into a resizable ArrayList.
        products = new ArrayList<>(Arrays.asList(items));
        fullVersion = products.get(0);
        monthSubscription = products.get(1);
        quarterSubscription = products.get(2);
        copyAbility = products.get(14);
        unlockTopics = products.get(15);

        if (AppHelper.getPlatform() != SampleLanguage.Universal) {
            Cursor cursor = DatabaseManager.getCurrentDatabase().getDatabase().rawQuery(
                    "select count(*) from topic where   topic.need_pay <> 0", null);
            cursor.moveToFirst();
            cursor.getInt(0);
        }
        Objects.requireNonNull(unlockTopics);
        if (billing == null) {
            billing = new BillingManager(this);
        }
        billing.startConnection();
    }

    /**
     * Returns false only when all of these hold: the edition is not the free one or isAdFree is
     * true; fullVersion and both subscriptions are unlicensed; unlockTopics is unlicensed; and no
     * licensed product has a purchaseState equal to AppHelper.cachedVersion. Every other case
     * returns true. For example, a free edition with 5 ads counted returns true at once, and a
     * non-free edition with nothing bought returns false.
     */
    public boolean isLocked() {
        boolean check = AppHelper.getFreeEdition() != ConsentState.Yes || AppPrefs.isAdFree();
        check = check && !hasActiveSubscription();
        check = check && !unlockTopics.isLicensed();
        if (check) {
            boolean found = false;
            int state = AppHelper.cachedVersion;
            for (LicenseManager p : products)
                if (p.purchaseState == state && p.isLicensed()) {
                    found = true;
                }
            if (!hasActiveSubscription() && !found)
                return false;
        }
        return true;
    }

    /**
     * Handles each product whose appId equals purchase.c(), whose paid flag is set and whose store
     * details are present. For these, it rolls the purchase time forward by whole subscription
     * periods until the time is no longer before now, and keeps the result as the product's
     * expiry. For example, a one-month plan bought 75 days ago is advanced three times and lands
     * about two weeks ahead.
     */
    public void applyPurchase(Purchase purchase) {
        for (LicenseManager currentItem : products) {
            if (currentItem.appId.equals(purchase.c())
                    && currentItem.paid
                    && currentItem.skuDetails != null) {
                Date pDate = new Date(purchase.c.optLong("purchaseTime"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(pDate);
                Date today = new Date();

                // Step the purchase date forward by the subscription period until it passes today.
                int index = 0;
                // The cap of 100 bounds the loop. An unknown period string adds nothing, so the
                // date never passes today and the loop stops at 100, which skips the save below.
                while (index < 100 && cal.getTime().before(today)) {
                    switch (currentItem.skuDetails.
                            b.optString("subscriptionPeriod")) {
                        case "P1W":
                            cal.add(Calendar.HOUR, 7 * 24);
                            break;
                        case "P1M":
                            cal.add(Calendar.MONTH, 1);
                            break;
                        case "P3M":
                            cal.add(Calendar.MONTH, 3);
                            break;
                        case "P6M":
                            cal.add(Calendar.MONTH, 6);
                            break;
                        case "P1Y":
                            cal.add(Calendar.YEAR, 1);
                            break;
                    }
                    index++;
                }
                // An index below 100 means the date now lies at or after today, so the expiry is
                // recorded.
                if (index < 100) {
                    currentItem.expiry = cal.getTime();
                    String deviceHash = currentItem.getDeviceHash();
                    Date di = currentItem.expiry;
                    // Only ever moves the stored date forward. Because a missing date defaults to
                    // five days ago, the first expiry that is later than that is saved.
                    if (di.after(AppPrefs.getSubscriptionDate(deviceHash)))
                        AppPrefs.saveDate(di, "subscriptionDate" + deviceHash);
                }
            }
        }
    }

    /**
     * Outside the universal build, every call shows the same pay_topic_question text. In the
     * universal build, no selects a language text using the same numbers as purchaseState, and any
     * other value gives an empty message.
     */
    public void showQuestion(int no) {
        String question;
        int id;
        if (AppHelper.getPlatform() != SampleLanguage.Universal) {
            id = R.string.pay_topic_question;
            question = AppHelper.getResourceString(id);
        } else switch (no) {
            default:
                question = "";
                break;
            case 1:
                id = R.string.swift_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 2:
                id = R.string.java_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 3:
                id = R.string.csharp_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 4:
                id = R.string.obj_c_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 5:
                id = R.string.cplus_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 6:
                id = R.string.python_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 7:
                id = R.string.java_script_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 8:
                id = R.string.golang_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 9:
                id = R.string.kotlin_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 10:
                id = R.string.php_samples_question;
                question = AppHelper.getResourceString(id);
                break;
            case 11:
                id = R.string.sql_samples_question;
                question = AppHelper.getResourceString(id);
                break;
        }
        AppHelper.showDialog("", question, AboutClickListener.instance, null);
    }

    /**
     * Sets skuDetails for each product whose appId matches sku.a(). A product with no match keeps
     * its previous details, and if two details match the same product, the later one wins.
     */
    public void setSkuDetails(List<SkuDetails> details) {
        for (LicenseManager currentItem : products)
            for (SkuDetails sku : details)
                if (currentItem.appId.equals(sku.a()))
                    currentItem.skuDetails = sku;
    }

    /**
     * Returns the first product whose id matches exactly, or null when none does.
     */
    public LicenseManager findProduct(String productId) {
        for (LicenseManager currentItem : products)
            if (currentItem.appId.equals(productId))
                return currentItem;
        return null;
    }

    /**
     * Collects the appId of every product in array order.
     */
    public List<String> getProductIds() {
        List<String> targetList = new ArrayList<>();
        for (LicenseManager currentItem : products)
            targetList.add(currentItem.appId);
        return targetList;
    }

    /**
     * Only entries 0, 1 and 2 count here; unlockTopics and the language products do not.
     */
    public boolean hasActiveSubscription() {
        return fullVersion.isLicensed()
                || monthSubscription.isLicensed()
                || quarterSubscription.isLicensed();
    }
}
