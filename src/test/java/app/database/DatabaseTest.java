/*
 * Robolectric tests for the database layer: unpacking the shipped data, merging topics, listing
 * and searching entries, choosing between the shipped database and an update file, checking for
 * updates over HTTP, and building a sample's HTML page. Each test starts from TestApp.reset() with
 * topic 3 current. Each test also gets a local HTTP server on a free port that answers from the
 * served map by path. Tests that point the static UpdateSource URL maps at that server rely on
 * tearDown to put the saved URLs back. Asynchronous work is awaited by draining the main looper in
 * a poll loop.
 */
package app.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.TestApp;
import app.billing.*;
import app.license.SortedEntry;
import app.license.TopicInfo;
import app.update.UpdateSource;
import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    static final SampleLanguage U = SampleLanguage.Universal;
    /**
     * Captured when the instance is built. JUnit builds a new instance for each test, so each
     * tearDown restores the URLs that were in place when that test started.
     */
    final String oldVersionUrl = UpdateSource.versionUrls.get(U), oldDataUrl = UpdateSource.dataUrls.get(U);
    /**
     * Path-to-body map read by the server handler. A path missing from it gets a 404 with no body.
     */
    final Map<String, byte[]> served = new HashMap<>();
    HttpServer server;
    String base;

    @Before
    public void setUp() throws IOException {
        TestApp.reset();
        // Makes 3, the id of the first merged topic, the current selection. Tests that change this
        // value start again from 3.
        AppHelper.cachedVersion = 3;
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = served.get(ex.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body. Otherwise the exact byte count is
            // declared before the body is written.
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null)
                ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // The URL maps are static, so they must be restored here or later tests would keep calling
        // this stopped server.
        server.stop(0);
        UpdateSource.versionUrls.put(U, oldVersionUrl);
        UpdateSource.dataUrls.put(U, oldDataUrl);
    }

    /** The shipped data unpacked into dir as update_data.sqlite, with the given version and entry 1 renamed "New". */
    static File db(String dir, double version) throws IOException {
        // Removes any earlier update file and its journal files, so each call starts from freshly
        // extracted data.
        File f = new File(dir, "update_data.sqlite");
        SQLiteDatabase.deleteDatabase(f);
        util.UnZipper.extract(dir, AppHelper.context.getAssets().open("data.zip"), "update_");
        SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The version is bound as a double so that fractional values such as 0.5 reach the table
        // unchanged.
        d.execSQL("update info set version = ?", new Object[]{version});
        // Renaming entry 1 lets a test tell, through titles, which database is being read.
        d.execSQL("update entry set title = 'New' where id = 1");
        d.close();
        return f;
    }

    /**
     * Keeps only the titles so results compare directly with Arrays.asList.
     */
    static List<String> titles(String search) {
        List<String> list = new ArrayList<>();
        for (SortedEntry e : TopicListProvider.getTopics(search))
            list.add(e.title);
        return list;
    }

    /**
     * Polls for up to 30 seconds. Each pass runs pending main-looper tasks, then sleeps 20 ms so
     * background threads can progress. A final idle runs tasks posted after the condition turned
     * true. A timeout returns without failing, so the caller's assertion reports it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Double version() {
        // Version of the first source's open database; openDatabases replaces that database when
        // it accepts an update.
        return DatabaseManager.sources[0].database.getVersion();
    }

    @Test
    public void unpacksAssetsAndMergesTopics() {
        // The first getItems call unpacks the data, so data.sqlite must exist under the database
        // path afterwards.
        List<TopicInfo> items = DatabaseManager.getItems();
        assertTrue(new File(DatabaseManager.buildPath("", ""), "data.sqlite").exists());
        assertEquals(2, items.size());
        assertEquals(3, items.get(0).id);
        assertEquals("C#", items.get(0).title);
        assertEquals(11, items.get(1).id);
        assertEquals(7, DatabaseManager.getCurrentDatabase().count);
        // An unknown current id falls back to the first source's database instead of failing.
        AppHelper.cachedVersion = 99; // a topic id that an update dropped
        assertSame(DatabaseManager.sources[0].database, DatabaseManager.getCurrentDatabase());
    }

    @Test
    public void topicListAndSearch() {
        // With no favorites and depth 0, topic 3 lists its top-level entries in order.
        assertEquals(Arrays.asList("Strings", "Loops"), titles(""));
        // Stores entry id "4" under bestList3. The list then opens with the Favorites header, and
        // Loops is found at index 2 with its favorite flag set.
        AppPrefs.getPrefs().edit().putStringSet("bestList3", new HashSet<>(Arrays.asList("4"))).commit();
        List<SortedEntry> list = TopicListProvider.getTopics("");
        assertEquals(AppHelper.getResourceString(R.string.favorites), list.get(0).title);
        assertEquals("Loops", list.get(2).title);
        assertTrue(list.get(2).favorite);
        // Depth 1 lists second-level entries. Search matches title text ("Let"), and the query
        // "1.1" also finds an entry, so matching is not limited to titles.
        DatabaseManager.getCurrentDatabase().depth = 1;
        assertEquals(Arrays.asList("String format", "Let and var"), titles(""));
        assertEquals(Arrays.asList("Let and var"), titles("Let"));
        assertEquals(Arrays.asList("String format"), titles("1.1"));
        // Making 11 the current topic reads that topic's entries instead.
        AppHelper.cachedVersion = 11;
        assertEquals(Arrays.asList("Select with where", "Join tables"), titles(""));
    }

    @Test
    public void openDatabasesTakesOnlyNewerReadableUpdate() throws Exception {
        // Unpacks and opens the shipped database at version 1.0 before any update file is placed.
        DatabaseManager.getItems();
        String dir = DatabaseManager.buildPath("", "");
        // An update at 0.5 is older than the shipped 1.0, so it is ignored.
        db(dir, 0.5);
        DatabaseManager.openDatabases();
        assertEquals(1.0, version(), 0);
        File f = new File(dir, "update_data.sqlite");
        SQLiteDatabase.deleteDatabase(f);
        // "garbage" repeated 600 times is 4200 bytes that are not SQLite. The update must be
        // rejected and the open database kept.
        Files.write(f.toPath(), "garbage".repeat(600).getBytes());
        DatabaseManager.openDatabases();
        assertEquals(1.0, version(), 0);
        // Only a readable update with a higher version (2.0) is taken, and its renamed entry 1
        // then heads the list.
        db(dir, 2.0);
        DatabaseManager.openDatabases();
        assertEquals(2.0, version(), 0);
        assertEquals("New", titles("").get(0));
    }

    /**
     * Serves the given text as the remote version.txt, forces a check, then waits until the first
     * source is no longer busy.
     */
    void checkUpdates(String version) throws Exception {
        served.put("/version.txt", version.getBytes());
        DatabaseManager.checkUpdates(true);
        await(() -> !DatabaseManager.sources[0].config.busy);
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void failedDownloadShowsInternetProblem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateSource.versionUrls.put(U, base + "version.txt");
        // data.zip is left out of served. The remote version 2 exceeds the shipped 1.0, the
        // download then gets a 404, and the failure shows as the internet-problem dialog.
        UpdateSource.dataUrls.put(U, base + "data.zip");
        // An equal version's "no update": AboutActivityTest.updateButtonEndsInItsDialog.
        checkUpdates("2\n");
        assertEquals(activity.getString(R.string.internet_problem), dialogText());
        // A newer data.zip that becomes the current database: MainActivityTest.updateShowsNewerDatabase.
    }

    @Test
    public void checkWindowKeepsDateAndBadVersionFileFails() throws Exception {
        // A check a day after the last one is not due when it is not forced. busy stays false, and
        // the saved date is unchanged when compared in whole minutes.
        Date dayAgo = new Date(System.currentTimeMillis() - 86400000L);
        AppPrefs.saveDate(dayAgo, "lastUpdateKey");
        DatabaseManager.checkUpdates(false);
        assertFalse(DatabaseManager.sources[0].config.busy);
        assertEquals(dayAgo.getTime() / 60000, AppPrefs.getDate("lastUpdateKey", 0).getTime() / 60000);

        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateSource.versionUrls.put(U, base + "version.txt");
        // A version file holding HTML instead of a number ends in the same internet-problem dialog
        // as a failed download.
        checkUpdates("<html>Sign in</html>");
        assertEquals(AppHelper.context.getString(R.string.internet_problem), dialogText());
    }

    @Test
    public void buildHtml() throws Exception {
        // The fourth argument takes a picture link and the sixth a playground link. Plain output
        // is boxed in a styled paragraph with its first word in italics, and with no playground
        // link a forum link is added.
        String page = HtmlBuilder.buildHtml("<p>Sample text</p>", "int x;", null, null, null, null, "Sample output");
        assertTrue(page.contains("<body><p>Sample text</p><br/>int x;<br/><p style=\"border:1px"));
        assertTrue(page.contains("Aliceblue; padding: 5px; color: #000000\"><i>Sample</i> output</p>"));
        assertTrue(page.contains("href=\"https://forum.example/csharp\">this page</a>"));
        String play = "https://play.example/1";
        // Output that starts with a table gets the table restyled instead of the paragraph box,
        // and the playground link takes the forum link's place.
        page = HtmlBuilder.buildHtml("<p>T</p>", "", null, null, null, play, "<table border=1><tr><td>5</td></tr></table>");
        assertTrue(page.contains("</p><br/><table style="));
        assertFalse(page.contains("Aliceblue") || page.contains("this page"));
        assertTrue(page.contains("href=\"" + play + "\">Playground</a>"));
        // a description word that is also a tag name stays out of the tags
        page = HtmlBuilder.buildHtml("<p>A table</p>", "", null, null, null, null, "<table border=1><tr><td>5</td></tr></table>");
        assertTrue(page.contains("</p><br/><table style="));
        // With the first start dated at the epoch and playTryKey at 0, the playground link is
        // withheld and a Full version link to homeUrl is shown instead.
        AppPrefs.saveDate(new Date(0), "firstStartKey");
        AppPrefs.getPrefs().edit().putInt("playTryKey", 0).commit();
        page = HtmlBuilder.buildHtml("<p>T</p>", "", null, null, null, play, null);
        assertFalse(page.contains(play));
        assertTrue(page.contains("href=\"" + AppHelper.homeUrl + "\">Full version</a>]"));

        byte[] pic = "picture bytes".getBytes();
        // The first build uses the remote URL while the image downloads into the cache dir. Once
        // the cached file holds all 13 bytes, the next build inlines it as base64.
        served.put("/pic.png", pic);
        String link = base + "pic.png";
        assertTrue(HtmlBuilder.buildHtml("", "", null, link, null, null, null).contains("src=\"" + link + "\""));
        File cached = new File(AppHelper.context.getCacheDir(), "pic.png");
        await(() -> cached.length() == pic.length);
        assertTrue(HtmlBuilder.buildHtml("", "", null, link, null, null, null)
                .contains("src=\"data:image/jpg;base64," + Base64.getEncoder().encodeToString(pic)));

        // In the dark theme, black text colors in the description are rewritten to white, and no
        // #000000 is left anywhere in the page.
        AppPrefs.setDarkTheme(true);
        page = HtmlBuilder.buildHtml("<p style=\"color: #000000\">T</p>", "", null, null, null, null, null);
        assertTrue(page.contains("<p style=\"color: #ffffff\">T</p>"));
        assertFalse(page.contains("#000000"));
    }
}
