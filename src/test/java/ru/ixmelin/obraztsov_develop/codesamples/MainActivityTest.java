/*
 * Robolectric tests for the main screen's topic list: the initial rows, search narrowing, the
 * settings menu, and an update that replaces the database with a newer downloaded one. rows lays
 * out the window and reads the visible row texts, so every check sees what a 1080 by 1920 screen
 * would show. The update test builds the update itself from the shipped database and serves it
 * from a local HTTP server, restoring the static URL maps afterwards.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import app.TestApp;
import app.billing.AppHelper;
import app.billing.SampleLanguage;
import app.database.DatabaseManager;
import app.update.UpdateSource;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Lays out the window first so the RecyclerView binds its visible rows. Each row is read as a
     * TextView.
     */
    static List<String> rows(MainActivity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        RecyclerView list = a.findViewById(R.id.topics_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void startShowsCurrentTopicEntries() {
        assertEquals(List.of("Strings", "Loops"), rows(start()));
    }

    @Test
    public void typingNarrowsTheList() {
        MainActivity a = start();
        // "oop" sits inside "Loops", so search matches substrings of titles.
        a.searchText.setText("oop");
        assertEquals(List.of("Loops"), rows(a));
    }

    @Test
    public void settingsItemStartsAbout() {
        MainActivity a = start();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // The menu holds exactly one item, and it opens About on tab 0 through the CURRENT_TAB
        // extra.
        assertEquals(1, menu.size());
        a.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("CURRENT_TAB", -1));
    }

    @Test
    public void updateShowsNewerDatabase() throws Exception {
        MainActivity a = start();
        // Copies the shipped database, sets its version to 2 and renames entry 4, then zips it as
        // data.sqlite to serve as the update.
        File db = new File(a.getCacheDir(), "new.sqlite");
        Files.copy(new File(DatabaseManager.buildPath("", ""), "data.sqlite").toPath(), db.toPath());
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL("update info set version = 2");
        d.execSQL("update entry set title = 'Loops v2' where id = 4");
        d.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream finishes the archive before its bytes are served.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data.sqlite"));
            Files.copy(db.toPath(), zip);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Paths ending in .zip get the archive. Every other path gets the version "2", which
            // is above the shipped 1.0.
            byte[] b = ex.getRequestURI().getPath().endsWith(".zip") ? bytes.toByteArray() : "2".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // put returns the previous URL, which the finally block restores.
        String oldVersion = UpdateSource.versionUrls.put(SampleLanguage.Universal, url + "/version.txt");
        String oldData = UpdateSource.dataUrls.put(SampleLanguage.Universal, url + "/data.zip");
        try {
            AppHelper.context = a;
            DatabaseManager.checkUpdates(true);
            // Polls for up to 20 seconds, laying out and reading the rows on each pass until the
            // renamed entry appears.
            long end = System.currentTimeMillis() + 20000;
            while (!rows(a).contains("Loops v2") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Strings stays while Loops becomes Loops v2, which shows the list was reloaded from
            // the version 2 database.
            assertEquals(List.of("Strings", "Loops v2"), rows(a));
        } finally {
            UpdateSource.versionUrls.put(SampleLanguage.Universal, oldVersion);
            UpdateSource.dataUrls.put(SampleLanguage.Universal, oldData);
            server.stop(0);
        }
    }
}
