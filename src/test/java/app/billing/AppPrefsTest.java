/*
 * Robolectric tests for behaviour kept in preferences: the saved topic list and its rebuild, the
 * viewed-samples lookup per topic and deleting downloaded files. They also cover text scale
 * limits, dates that keep the minute, the topic and theme-hint gates, and swipe detection. Each
 * test starts from TestApp.reset, so AppPrefs opens its preferences anew.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestApp;
import app.database.DatabaseManager;
import app.util.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    static Date minutesAgo(int minutes) {
        // minutes is multiplied by a long, so large values cannot overflow int.
        return new Date(System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void emptySavedListRebuildsThenSingleVersionShowsItsTopic() {
        // a fresh "" as read back from disk, not the interned literal
        AppPrefs.getPrefs().edit().putString("langListKey", new String("")).commit();
        // The empty saved value makes the first read rebuild [3, 11], which is then stored as
        // 3,11; the next read gives only the platform's code.
        assertEquals(Arrays.asList(3, 11), AppPrefs.getLanguageList());
        assertEquals("3,11", AppPrefs.loadLanguageListString());
        assertEquals(Arrays.asList(AppHelper.getPlatformCode()), AppPrefs.getLanguageList());
    }

    @Test
    public void isViewedMatchesWholeEntries() {
        AppPrefs.getPrefs().edit().putString("viewedSamples-1", "112;").putString("viewedSamples3", "5;12;").commit();
        // With cachedVersion -1 the key is viewedSamples-1, whose 112; does not count as 12; after
        // switching to topic 3, 12 is found as a whole entry of 5;12;.
        assertFalse(AppPrefs.isViewed(12));
        assertTrue(AppPrefs.isViewed(112));
        AppHelper.cachedVersion = 3;
        assertTrue(AppPrefs.isViewed(12));
    }

    @Test
    public void deleteFilesKeepsDatabasesOnlyWhenAsked() throws Exception {
        DatabaseManager.copyFromAssets();
        // Base databases folder, where the assert below confirms copyFromAssets put data.sqlite.
        File dir = new File(DatabaseManager.buildPath("", ""));
        File db = new File(dir, "data.sqlite"), other = new File(dir, "version.txt");
        assertTrue(db.exists() && other.createNewFile());
        // true keeps the database file and removes everything else; false removes the database
        // too.
        DatabaseManager.deleteFiles("", true);
        assertTrue(db.exists());
        assertFalse(other.exists());
        DatabaseManager.deleteFiles("", false);
        assertFalse(db.exists());
        // a named source cleans its own folder and the base one
        File named = new File(DatabaseManager.buildPath("", "_sql"), "version.txt");
        assertTrue(named.getParentFile().mkdirs() && dir.mkdirs() && named.createNewFile() && other.createNewFile());
        // The named source's folder and the base folder are both cleared, so both version.txt
        // files go.
        DatabaseManager.deleteFiles("_sql", true);
        assertFalse(named.exists() || other.exists());
    }

    @Test
    public void textScaleIsClampedAndDatesKeepTheMinute() {
        // 500 is clamped down to 300 and 10 up to 30.
        AppPrefs.setTextScale(500);
        assertEquals(300, AppPrefs.getTextScale());
        AppPrefs.setTextScale(10);
        assertEquals(30, AppPrefs.getTextScale());
        Date date = new GregorianCalendar(2024, 5, 7, 15, 42, 30).getTime();
        AppPrefs.saveDate(date, "someDate");
        // Both sides are divided by 60000, so only the whole minute must survive the save and
        // load.
        assertEquals(date.getTime() / 60000, AppPrefs.getDate("someDate", 0).getTime() / 60000);
    }

    @Test
    public void topicGatesAndThemeHint() {
        KeyValueStore.putInt("topicTryKey", 0);
        assertTrue(AppPrefs.canOpenTopic()); // first run
        // With a first start five minutes ago and 20 counted ads, opening is refused until
        // topicTryKey becomes 1.
        AppPrefs.saveDate(minutesAgo(5), "firstStartKey");
        KeyValueStore.putInt("noAdCount", 20); // ads count only in the free edition
        assertFalse(AppPrefs.canOpenTopic());
        KeyValueStore.putInt("topicTryKey", 1);
        assertTrue(AppPrefs.canOpenTopic());

        assertTrue(AppPrefs.shouldShowThemeHint()); // first hour
        // Two hours past the first dark-theme date; the hint still shows after the first
        // setDarkTheme, stops after the second, and shows again once the full version's key is
        // stored.
        AppPrefs.saveDate(minutesAgo(120), "firstDarkKey");
        AppPrefs.setDarkTheme(true);
        assertTrue(AppPrefs.shouldShowThemeHint()); // dark theme set once
        AppPrefs.setDarkTheme(true);
        assertFalse(AppPrefs.shouldShowThemeHint());
        AppPrefs.setInAppKeys(AppHelper.getSettings().fullVersion.getDeviceHash());
        assertTrue(AppPrefs.shouldShowThemeHint());
    }

    @Test
    public void flingsMakeFourSwipesButNotWhenTooShort() {
        StringBuilder seen = new StringBuilder();
        // Each callback appends its letter, so the order of detected swipes can be checked.
        SwipeTouchListener listener = new SwipeTouchListener(AppHelper.context) {
            public void onLeftSwipe() { seen.append('L'); }
            public void onRightSwipe() { seen.append('R'); }
            public void onTopSwipe() { seen.append('T'); }
            public void onBottomSwipe() { seen.append('B'); }
        };
        // x and y moves from (300, 300): right, left, up, down, and a 50-pixel right move that is
        // too short; onFling must return true exactly for the first four.
        float[][] moves = {{200, 0}, {-200, 0}, {0, -200}, {0, 200}, {50, 0}};
        for (float[] move : moves)
            assertEquals(move[0] != 50, listener.new SwipeGestureListener().onFling(
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0),
                    MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + move[0], 300 + move[1], 0), 500, 500));
        assertEquals("RLTB", seen.toString());
    }
}
