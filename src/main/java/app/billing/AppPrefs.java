/*
 * Keeps the user settings in the private "UserInfo" SharedPreferences, which getPrefs opens lazily
 * and caches in the static prefs field. The other methods read and write it through getPrefs. They
 * store the locale, theme, font, text scale, ad counter, topic lists and their order, viewed
 * samples and dates. They also combine these values with AppHelper flags and DatabaseManager data
 * to answer questions such as whether a topic may open or a theme hint should show. Dates are
 * strings in the "dd.MM.yyyy hh:mm a" pattern: saveDate writes them, and getDate reads them and
 * stores a default when one is missing. Topic lists are stored as comma-separated ids, and most
 * methods need AppHelper.context set before they run.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.license.LanguageItem;
import app.license.TopicInfo;
import app.license.VersionedName;
import app.database.DatabaseManager;
import app.util.KeyValueStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AppPrefs {
    public static SharedPreferences prefs;
    /**
     * Caches the viewed-samples string for each AppHelper.cachedVersion, so getViewedSamples reads
     * the preferences only when the cached entry is missing or empty.
     */
    public static Map<Integer, String> viewedSamplesCache = new HashMap<>();

    /**
     * Makes lang the default Locale and applies it to the app resources. It then copies the
     * matching language's active flag into AppHelper.enabled and sets AppHelper.cacheInvalid.
     * findLanguage returns null for an unknown code, so lang must be one of the
     * DatabaseManager.getFirstSourceItems codes, or reading language.active throws.
     */
    public static void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Configuration conf = AppHelper.context.getResources().getConfiguration();
        conf.setLocale(myLocale);
        Locale.setDefault(myLocale);
        LanguageItem language = findLanguage(lang);
        Resources res = AppHelper.context.getResources();
        res.updateConfiguration(conf, res.getDisplayMetrics());
        AppHelper.enabled = language.active;
        AppHelper.cacheInvalid = true;
    }

    /**
     * True when any of three things holds: fewer than 61 minutes have passed since firstDarkKey,
     * the dark theme has been turned on at most once, or settings are enabled. getDate with shift
     * 0 stores the current time when firstDarkKey is absent, so the first call measures a
     * difference of 0 and returns true.
     */
    public static boolean shouldShowThemeHint() {
        Date fd = AppPrefs.getDate("firstDarkKey", 0);
        Date td = new Date();
        long diff = TimeUnit.MINUTES.convert(td.getTime()
                - fd.getTime(), TimeUnit.MILLISECONDS);
        int darkThemeStartCount = getPrefs().getInt("darkThemeStartCountKey", 0);
        boolean settings = AppHelper.isSettingsEnabled();
        return diff < 61 || darkThemeStartCount <= 1 || settings;
    }

    /**
     * When isAdFree is true, the result is always false. Otherwise it is true during the first two
     * minutes after the first start, or while topicTryKey (default 3) stays above zero.
     */
    public static boolean canOpenTopic() {
        boolean canOpen = false;
        if (!isAdFree())
            canOpen = !isFirstRunOver() || AppPrefs.getPrefs().getInt("topicTryKey", 3) > 0;
        return canOpen;
    }

    /**
     * Compares the stored fontName (default "monospace") with each FontFamilies entry after
     * lower-casing both. A name with no match falls back to the first family.
     */
    public static VersionedName getSelectedFont() {
        String selectedFont = getPrefs().getString("fontName", "monospace");
        for (VersionedName currentItem : FontFamilies.fontFamilies)
            if (currentItem.name.toLowerCase().equals(selectedFont.toLowerCase()))
                return currentItem;
        return FontFamilies.fontFamilies.get(0);
    }

    /**
     * Returns the stored locale when it names a known language. Otherwise, if exactly one language
     * exists, its code is returned without being saved or applied. If not, the system locale is
     * used when it is known, or "en" when it is not, and that value is applied, committed and
     * applied again below.
     */
    public static String getSavedLocale() {
        String locale = getPrefs().getString("localKey", "");
        if (locale.length() == 0 || findLanguage(locale) == null) {
            List<LanguageItem> lis = DatabaseManager.getFirstSourceItems();
            if (lis.size() == 1)
                return lis.get(0).code;
            locale = Locale.getDefault().toString();
            // Keeps only the first two characters, so "pt_BR" becomes "pt" and "de" stays "de".
            if (locale.length() > 2) locale = locale.substring(0, 2);
            if (findLanguage(locale) == null) locale = "en";
            AppPrefs.setLocale(locale);
            SharedPreferences.Editor edittor = getPrefs().edit();
            edittor.putString("localKey", locale);
            // commit writes synchronously, so the chosen locale is on disk before this method
            // returns.
            edittor.commit();
        }
        AppPrefs.setLocale(locale);
        return locale;
    }

    /**
     * True only for the free edition with an ad counter above 10: a noAdCount of 11 gives true,
     * and 10 gives false.
     */
    public static boolean isAdFree() {
        if (AppHelper.getFreeEdition() == ConsentState.Yes) {
            return AppPrefs.getAdCount() > 10;
        } else
            return false;
    }

    /**
     * Counts whole minutes since firstStartKey, which getDate sets to the current time on its
     * first read. The first run therefore counts as over once 2 minutes have passed.
     */
    public static boolean isFirstRunOver() {
        Date cd = AppPrefs.getDate("firstStartKey", 0);
        Date td = new Date();
        long diff = TimeUnit.MINUTES.convert(td.getTime()
                - cd.getTime(), TimeUnit.MILLISECONDS);
        return diff >= 2;
    }

    /**
     * Saves the flag. Only when the theme is being enabled does it also raise
     * darkThemeStartCountKey, the counter that shouldShowThemeHint reads.
     */
    public static void setDarkTheme(Boolean darkTheme) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("darkThemeKey", darkTheme);
        editor.apply();
        if (darkTheme)
            KeyValueStore.putInt("darkThemeStartCountKey", getPrefs().getInt("darkThemeStartCountKey", 0) + 1);
    }

    public static void setInAppKeys(String keys) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("inAppKeyStrings", keys);
        editor.apply();
    }

    /**
     * Joins the ids with commas, so [2, 6, 7] is stored as "2,6,7" under langListKey, which
     * loadLanguageListString reads back.
     */
    public static void saveLanguageList(List<Integer> topics) {
        String libranes = "";
        for (Integer currentItem : topics)
            libranes = KeyValueStore.newBuilder(libranes).append(libranes == "" ? "" : ",").append(currentItem).toString();
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("langListKey", libranes);
        editor.apply();
    }

    /**
     * Stores every given topic id under langOrderKey in the given order. It rewrites langListKey
     * to the currently selected ids that also appear in topicList, in that same order, and drops
     * selected ids missing from topicList.
     */
    public static void saveLanguageOrder(List<TopicInfo> topicList) {
        List<Integer> libraries = getLanguageList();
        String arrangement = "";
        String selected = "";
        for (TopicInfo currentItem : topicList) {
            arrangement = KeyValueStore.newBuilder(arrangement).append(arrangement == "" ? "" : ",").append(currentItem.id).toString();
            if (libraries.contains(currentItem.id))
                selected = KeyValueStore.newBuilder(selected).append(selected == "" ? "" : ",").append(currentItem.id).toString();
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("langOrderKey", arrangement);
        editor.putString("langListKey", selected);
        editor.apply();
    }

    /**
     * Clamps the value to 30 through 300 before a synchronous commit, so 350 is stored as 300 and
     * 10 as 30.
     */
    public static void setTextScale(int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("textScale", Math.max(30, Math.min(300, value)));
        editor.commit();
    }

    public static void resetAdCount() {
        KeyValueStore.putInt("noAdCount", 0);
    }

    /**
     * The stored counter can go below zero: a count of 3 reduced by 5 becomes -2.
     */
    public static void reduceAdCount(int value) {
        KeyValueStore.putInt("noAdCount", getAdCount() - value);
    }

    /**
     * Each language id has its own key, for example "bestList3". When none is stored, a new empty
     * set is returned.
     */
    public static Set<String> getBestList(int language) {
        return getPrefs().getStringSet("bestList" + language, new HashSet<>());
    }

    public static Boolean isDarkTheme() {
        return getPrefs().getBoolean("darkThemeKey", false);
    }

    /**
     * Parses with the same pattern that saveDate writes. The fallback branch also stores the value
     * it builds, so later calls return that fixed date rather than a fresh current time.
     */
    public static Date getDate(String key, int shift) {
        String s = getPrefs().getString(key, "");
        Date d = null;
        try {
            d = new SimpleDateFormat("dd.MM.yyyy hh:mm a").parse(s);
        } catch (ParseException e) {
            // Missing or unreadable date: store today shifted by the given number of days.
            Date td = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(td);
            cal.add(Calendar.DATE, shift);
            d = cal.getTime();
            AppPrefs.saveDate(d, key);
        }
        return d;
    }

    /**
     * Builds the ids of the visible topics. Topic id 4 is always left out in universal builds.
     * Phones keep at most five ids, so after 2, 6, 7, 8 and 3 the sixth id is skipped, while
     * tablets keep all of them.
     */
    public static List<Integer> getLanguageList() {
        List<Integer> list = new ArrayList<>();
        String lib = loadLanguageListString();
        boolean tablet = AppHelper.isTablet();
        // Compares the contents, so an empty list read back from disk also rebuilds the default.
        if (lib.isEmpty()) {
            List<TopicInfo> topics = DatabaseManager.getItems();
            for (TopicInfo currentItem : topics)
                if (!(currentItem.id == 4 && AppHelper.isUniversal())
                        && (tablet || list.size() < 5))
                    list.add(currentItem.id);
            saveLanguageList(list);
        } else if (AppHelper.isMultiVersion()) {
            for (String s : lib.split(","))
                if (!(Integer.parseInt(s) == 4 && AppHelper.isUniversal())
                        && (tablet || list.size() < 5))
                    list.add(Integer.parseInt(s));
        } else {
            // Single-version builds show only their own topic and ignore the saved list.
            list.add(AppHelper.getPlatformCode());
        }
        return list;
    }

    /**
     * The default depends on the build: universal tablets get ten ids, and universal phones get
     * the first five of them. Other builds get an empty string, which makes getLanguageList build
     * and save a default from the database.
     */
    public static String loadLanguageListString() {
        String def = AppHelper.isUniversal()
                ? AppHelper.isTablet() ? "2,6,7,8,3,5,1,9,10,11" : "2,6,7,8,3"
                : "";
        return getPrefs().getString("langListKey", def);
    }

    /**
     * Orders the database topics by the ids in langOrderKey and skips ids that have no matching
     * topic. It then appends any topic not named there.
     */
    public static List<TopicInfo> getLanguageOrder() {
        List<TopicInfo> ordered = new ArrayList<>();
        List<TopicInfo> topics = DatabaseManager.getItems();
        String s = getPrefs().getString("langOrderKey", "2,6,7,8,3,5,1,9,10,11");
        if (s == "") {
            saveLanguageOrder(topics);
            ordered = topics;
        } else {
            for (String curentItems : s.split(",")) {
                int i = Integer.parseInt(curentItems);
                for (TopicInfo fit : topics)
                    if (fit.id == i) {
                        ordered.add(fit);
                        break;
                    }
            }
            // Append topics missing from the saved order and store the updated order.
            for (TopicInfo fit : topics) {
                boolean was = false;
                for (TopicInfo c : ordered)
                    if (fit.id == c.id)
                        was = true;
                if (!was) {
                    ordered.add(fit);
                    // Saves after each appended topic, and every save also filters langListKey
                    // down to the selected ids found in ordered.
                    saveLanguageOrder(ordered);
                }
            }
        }
        return ordered;
    }

    /**
     * Returns -1 when lastIdTopic has never been stored.
     */
    public static int getLastTopicId() {
        return getPrefs().getInt("lastIdTopic", -1);
    }

    /**
     * Searches linearly for an exact, case-sensitive code match and returns null when no language
     * matches; getSavedLocale checks for that null.
     */
    public static LanguageItem findLanguage(String locale) {
        List<LanguageItem> items = DatabaseManager.getFirstSourceItems();
        for (LanguageItem currentItem : items)
            if (currentItem.code.equals(locale))
                return currentItem;
        return null;
    }

    public static int getAdCount() {
        return AppPrefs.getPrefs().getInt("noAdCount", 0);
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppHelper.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * The key is read exactly as spelled, "showBackBotton", and it defaults to true.
     */
    public static boolean shouldShowBackButton() {
        return getPrefs().getBoolean("showBackBotton", true);
    }

    /**
     * Shift -5 makes a missing date default to five days before now and stores that value.
     * applyPurchase compares new expiry dates against it.
     */
    public static Date getSubscriptionDate(String deviceHash) {
        Date date = AppPrefs.getDate("subscriptionDate" + deviceHash, -5);
        return date;
    }

    /**
     * Defaults to 120 on tablets and 100 otherwise, until setTextScale stores a value.
     */
    public static int getTextScale() {
        int def = AppHelper.isTablet() ? 120 : 100;
        return getPrefs().getInt("textScale", def);
    }

    /**
     * Reads "viewedSamples" followed by the current AppHelper.cachedVersion. An empty stored
     * string is cached as empty and read again on the next call.
     */
    public static String getViewedSamples() {
        final int key = AppHelper.cachedVersion;
        String viewd = viewedSamplesCache.get(key);
        if (viewd == null || viewd.length() == 0) {
            String s = getPrefs().getString("viewedSamples" + key, "");
            viewedSamplesCache.put(key, s);
        }
        return viewedSamplesCache.get(key);
    }

    public static boolean isViewed(int uid) {
        // Entries end with ";", so a whole entry is matched: 12 does not match inside "112;".
        return (";" + getViewedSamples()).contains(";" + uid + ";");
    }

    /**
     * Checks the system night-mode bits of the current configuration; the darkThemeKey preference
     * plays no part.
     */
    public static boolean isNightMode() {
        return (AppHelper.context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * apply writes asynchronously. This pattern must stay the same as the one in getDate, or
     * stored dates will no longer parse and getDate will replace them.
     */
    public static void saveDate(Date d, String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy hh:mm a");
        String s = format.format(d);
        editor.putString(key, s);
        editor.apply();
    }
}
