/*
 * Robolectric tests for the About screen: tab selection and titles, the settings, languages,
 * purchases and info tabs, the dark-theme hint dialog, the update button and the copy-requirement
 * dialog. show is the shared launcher, also used by PickersTest. It sets up an activity, runs
 * posted tasks and lays out the window, so that RecyclerViews have child rows to inspect. dialog
 * and message read the most recent alert, and each test begins from TestApp.reset().
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.TestApp;
import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.billing.CopyRequirementClickListener;
import app.billing.SampleLanguage;
import app.database.DatabaseManager;
import app.license.LicenseManager;
import app.update.UpdateSource;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    Context ctx;

    @Before
    public void setUp() {
        TestApp.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Measures and lays out the decor at 1080 by 1920 pixels. Without this pass a RecyclerView has
     * no child views for tests to read.
     */
    static <T extends Activity> T show(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        d.layout(0, 0, 1080, 1920);
        return a;
    }

    AboutActivity about(int tab) {
        return show(AboutActivity.class, AboutActivity.createTabIntent(ctx, tab));
    }

    /**
     * Cast to the AppCompat AlertDialog so its buttons and message can be looked up.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensOnAskedTabKeepsItTitledAndFinishesOnBack() {
        // Tab 3 opens titled Info. After switching to tab 1 and recreating, tab 1 and its
        // Languages title are still current, which shows the tab survives recreation.
        ActivityController<AboutActivity> c =
                Robolectric.buildActivity(AboutActivity.class, AboutActivity.createTabIntent(ctx, 3)).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, c.get().tabHost.getCurrentTab());
        assertEquals("Info", c.get().getTitle().toString());
        c.get().tabHost.setCurrentTab(1);
        c.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, c.get().tabHost.getCurrentTab());
        assertEquals("Languages", c.get().getTitle().toString());
        // The Up item finishes the activity.
        c.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void languagesTabOnlyWithMoreThanOneTopicAndLaunchOpensPurchases() {
        // The launch intent opens on the Purchases tab. The Languages tab exists only while more
        // than one topic is listed, so removing the second of the two items hides it.
        AboutActivity a = show(AboutActivity.class, AboutActivity.createLaunchIntent(ctx));
        assertNotNull(shadowOf(a.tabHost).getSpecByTag("Languages"));
        assertEquals("Purchases", a.getTitle().toString());
        TestApp.reset();
        DatabaseManager.getItems().remove(1);
        a = show(AboutActivity.class, AboutActivity.createLaunchIntent(ctx));
        assertNull(shadowOf(a.tabHost).getSpecByTag("Languages"));
        assertEquals("Purchases", a.getTitle().toString());
    }

    @Test
    public void settingsRowsStartPickersAndSwitchSavesTheme() {
        AboutActivity a = about(0);
        // Each settings row starts its picker activity, and the switch saves the dark theme at
        // once.
        a.findViewById(R.id.font_text).performClick();
        assertEquals(FontsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.language_text).performClick();
        assertEquals(LocalsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.dark_theme_switch).performClick();
        assertTrue(AppPrefs.isDarkTheme());
    }

    @Test
    public void themeHintOnlyWhenAskedAndDue() {
        // The hint appears only when the intent carries SHOW_DARK_DIALOG; a plain tab intent shows
        // no dialog.
        Intent ask = AboutActivity.createTabIntent(ctx, 0).putExtra("SHOW_DARK_DIALOG", true);
        about(0);
        assertNull(ShadowDialog.getLatestDialog());
        show(AboutActivity.class, ask);
        AlertDialog d = dialog();
        assertEquals(ctx.getString(R.string.about_dark_theme_question), message(d));
        // Accepting the hint turns the dark theme on.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(AppPrefs.isDarkTheme());
        // Not due: an hour past the first dark date and a second dark start.
        AppPrefs.saveDate(new Date(0), "firstDarkKey");
        AppPrefs.setDarkTheme(true);
        // Clears the earlier dialog so that getLatestDialog reflects only the next start.
        ShadowDialog.reset();
        show(AboutActivity.class, ask);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateButtonEndsInItsDialog() throws Exception {
        // Answers every path with the same three bytes, so no data download is involved.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", e -> {
            e.sendResponseHeaders(200, 3);
            e.getResponseBody().write("1.0".getBytes()); // the shipped version: no update
            e.close();
        });
        server.start();
        // versionUrls is static. The finally block restores it and stops the server even when the
        // assertion fails.
        String old = UpdateSource.versionUrls.get(SampleLanguage.Universal);
        try {
            UpdateSource.versionUrls.put(SampleLanguage.Universal,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt");
            AboutActivity a = about(0);
            a.findViewById(R.id.check_updates_button).performClick();
            // Polls up to 400 times at 50 ms (about 20 seconds), running main-looper tasks until a
            // dialog appears.
            for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            assertEquals(ctx.getString(R.string.no_update), message(dialog()));
        } finally {
            UpdateSource.versionUrls.put(SampleLanguage.Universal, old);
            server.stop(0);
        }
    }

    @Test
    public void purchasesListProductsCheckingOnlyLicensed() {
        // Stores product 1's device hash as the in-app keys, so only row 1 should carry a check
        // mark.
        List<LicenseManager> products = AppHelper.getSettings().products;
        AppPrefs.setInAppKeys(products.get(1).getDeviceHash());
        RecyclerView list = about(2).findViewById(R.id.in_app_recycler_view);
        // The adapter holds 16 products, but only rows laid out in the window exist as children,
        // so the loop checks just those.
        assertEquals(16, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            assertTrue(row.getText().toString().startsWith(products.get(i).title + "\n"));
            assertEquals(i == 1, row.getCheckMarkDrawable() != null);
        }
    }

    @Test
    public void languagesTabSavesToggle() {
        // Topics 3 and 11 both start selected. Clicking the first row removes 3, and clicking it
        // again restores "3,11".
        RecyclerView list = about(1).findViewById(R.id.language_recycler_view);
        assertEquals("3,11", AppPrefs.loadLanguageListString());
        list.getChildAt(0).performClick();
        assertEquals("11", AppPrefs.loadLanguageListString());
        list.getChildAt(0).performClick();
        assertEquals("3,11", AppPrefs.loadLanguageListString());
    }

    @Test
    public void infoTabShowsVersion() {
        TextView info = about(3).findViewById(R.id.info_text);
        assertTrue(info.getText().toString().endsWith("1.0"));
    }

    @Test
    public void copyRequirementDialogOkOpensAbout() {
        // onClick gets a null view, and FontsActivity is the shown activity whose next started
        // intent is checked afterwards.
        Activity host = show(FontsActivity.class, new Intent(ctx, FontsActivity.class));
        new CopyRequirementClickListener().onClick(null, 0);
        AlertDialog d = dialog();
        assertEquals(ctx.getString(R.string.code_copy_requirement), message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        // The started intent opens About on the Purchases tab.
        assertEquals("Purchases", show(AboutActivity.class, next).getTitle().toString());
    }
}
