/*
 * Describes one purchasable product and decides whether it is licensed on this device. isLicensed
 * accepts either of two tests: the device hash appears in the stored key strings, or the expiry
 * date is still in the future. getExpiryDate uses the in-memory expiry or, failing that, the date
 * stored in preferences under the hash.
 */
package app.license;

import android.content.SharedPreferences;
import android.provider.Settings;

import app.billing.AppHelper;
import app.billing.AppPrefs;

import com.android.billingclient.api.SkuDetails;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class LicenseManager {
    public Date expiry = new Date();
    public String appId;
    public String title;
    public SkuDetails skuDetails;
    public String description;

    public int purchaseState;
    public final double price;
    public boolean paid;

    /**
     * Returns the lowercase hex MD5 of the Android ID, appId and a fixed string, 32 characters
     * long, or "" when MD5 is unavailable.
     */
    public String getDeviceHash() {
        String androidId = Settings.Secure.getString(AppHelper.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String str = androidId + appId;
        String result = "";
        SharedPreferences prefs = AppPrefs.prefs;
        String secret = "3-777";
        str = str + secret;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF maps a negative byte into 0–255, so -1 becomes "ff" rather
                // than a sign-extended value.
                String h = Integer.toHexString(0xFF & b);
                //If 0-15, ensure that leading 0 is not lost
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isLicensed() {
        String keyStrings = AppPrefs.getPrefs().getString("inAppKeyStrings", "");
        String deviceHash = getDeviceHash();
        Date expiryDate = getExpiryDate();
        Date now = new Date();
        boolean notExpired = expiryDate.after(now);
        return keyStrings.contains(deviceHash) || notExpired;
    }

    public LicenseManager(String appId, String title, String description, double price, boolean paid) {
        this.appId = appId;
        this.title = title;
        this.description = description;
        this.purchaseState = -1;
        this.price = price;
        this.paid = paid;
    }

    public Date getExpiryDate() {
        // expiry starts at construction time, so until a later date is set this test fails and the
        // stored subscription date is used.
        if (expiry.after(new Date())) {
            return expiry;
        }
        String deviceHash = getDeviceHash();
        return AppPrefs.getSubscriptionDate(deviceHash);
    }
}
