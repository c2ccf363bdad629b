/*
 * Resets the static fields of AppHelper, AppPrefs and DatabaseManager to their starting values.
 * The test classes here call it in @Before, so one test's current topic, catalog, preferences
 * object or cached databases cannot leak into the next.
 */
package app;

import org.robolectric.RuntimeEnvironment;

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.database.DatabaseManager;

/**
 * Clears the app's static state, which outlives Robolectric's fresh application and files.
 */
public class TestApp {
    public static void reset() {
        AppHelper.context = RuntimeEnvironment.getApplication();
        AppHelper.cachedVersion = -1;
        AppHelper.languageCode = "-";
        AppHelper.settings = null;
        AppHelper.enabled = true;
        AppHelper.cacheInvalid = false;
        AppPrefs.prefs = null;
        AppPrefs.viewedSamplesCache.clear();
        DatabaseManager.items.clear();
        DatabaseManager.byId.clear();
        DatabaseManager.itemsStale = false;
        DatabaseManager.cacheStale = false;
        for (DatabaseManager.DatabaseSource src : DatabaseManager.sources) {
            src.database = null;
            src.config.busy = false;
            src.config.database = null;
        }
    }
}
