/*
 * Keeps the app's sample databases ready. On first use it unpacks bundled zip assets into the
 * databases directory and applies any downloaded update archives. It then opens one SampleDatabase
 * per active source, switching to an updated file only when that file loads and reports a higher
 * version. getItems and getCurrentDatabase build and cache a merged topic list and an
 * id-to-database map from those sources, and rebuild them when the stale flags are set.
 * checkUpdates starts an UpdateTask per active source at most every two days unless forced. All
 * state is static and shared, and the item and database getters call copyFromAssets first so the
 * databases are open before use.
 */
package app.database;

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.billing.ConsentChoice;
import app.billing.SampleLanguage;
import app.license.LanguageItem;
import app.license.SortedEntry;
import app.license.TopicInfo;
import app.update.UpdateSource;
import app.update.UpdateTask;

import util.UnZipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class DatabaseManager {

    /**
     * Merged topics of all active sources, filled by getItems, which renumbers later sources' ids
     * so they don't collide.
     */
    public static final List<TopicInfo> items = new ArrayList<>();
    /**
     * Set by openDatabases when it swaps in an updated database, forcing getItems to rebuild.
     */
    public static boolean itemsStale = false;

    /**
     * Topic id to the database holding it, plus key -1 for the first active source's database as
     * fallback.
     */
    public static final Map<Integer, SampleDatabase> byId = new HashMap<>();
    /**
     * Set together with itemsStale when openDatabases switches a source to its update file.
     */
    public static boolean cacheStale = false;

    /**
     * Computed once by getActiveSources; this class doesn't recompute it after it is set.
     */
    public static List<DatabaseSource> activeSources;

    /**
     * Root used by buildPath only when AppHelper.context is null; otherwise the app's dataDir plus
     * /databases is used.
     */
    public static final String defaultPath = new StringBuilder("/data/user/0/ru.ixmelin.demo_develop.codesamples")
            .append(AppHelper.getPlatformSuffix())
            .append("/databases").toString();

    /**
     * Ties a file tag to its language, update configuration and opened database; the tag is
     * appended to asset, folder and file names, e.g. "_sql" gives data_sql.zip and
     * data_sql.sqlite.
     */
    public static class DatabaseSource
    {
        public String name;
        public SampleLanguage type;

        public UpdateSource config;

        public SampleDatabase database;

        /**
         * The database argument is ignored; the field stays null until openDatabases fills it in.
         */
        public DatabaseSource(String name, SampleLanguage type, UpdateSource config, SampleDatabase database)
        {
            this.name = name;
            this.type = type;
            this.config = config;
            this.database = null;
        }
    }

    /**
     * Candidates in order; getActiveSources filters them, and the first active one supplies the
     * fallback in getCurrentDatabase and getFirstSourceItems.
     */
    public static DatabaseSource[] sources =
            {
                new DatabaseSource("", SampleLanguage.Universal, new UpdateSource("", SampleLanguage.Universal), null),
                new DatabaseSource("_sql",   SampleLanguage.SQL,     new UpdateSource("_sql", SampleLanguage.SQL), null),
                new DatabaseSource("_1c",   SampleLanguage._1C,     new UpdateSource("_1c", SampleLanguage._1C), null),
            };

    public static Queue<Integer> pendingQueue = new LinkedList<>();

    /**
     * Starts a version download for each active source whose config isn't busy, when at least two
     * whole days have passed since lastUpdateKey or whenever shortCheck is true; each task writes
     * version.txt into that source's folder.
     */
    public static void checkUpdates(boolean shortCheck) {
        int last = DatabaseManager.getActiveSources().size();
        boolean checked = false;

        for (int i = 0; i < last; i++) {
            UpdateSource config = DatabaseManager.getActiveSources().get(i).config;
            // Only the last active source in a forced check gets this flag.
            boolean lastInSeries = shortCheck && i == last-1;

            if (config.busy)
                continue;
            // The date is saved only after the loop, so every source in one call compares against
            // the same stored value.
            Date lastCheck = AppPrefs.getDate("lastUpdateKey", -5);

            Date current = new Date();

            long different = current.getTime() - lastCheck.getTime();
            // convert truncates, so 47 hours gives 1 day and a timed check needs at least 48
            // hours.
            long daysDiff = TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);

            boolean isCheckTime = daysDiff >= 2;
            if (isCheckTime || shortCheck)
            {
                String name = config.name;
                // Set before the task starts so a repeated call skips this source while busy stays
                // true.
                config.busy = true;
                checked = true;

                String targetPath = DatabaseManager.buildPath("", name);
                File tempFile = new File(targetPath, "version.txt");
                UpdateTask task = new UpdateTask(false, lastInSeries);
                task.versionTag = name;
                task.source = config;
                task.database = config.database;

                // The URL is looked up by the config's variant; the Universal entry is the
                // fallback when the variant has none.
                String url = UpdateSource.versionUrls.get(config.variant);
                if (url == null)
                    url = UpdateSource.versionUrls.get(SampleLanguage.Universal);

                task.execute(
                        url,
                        tempFile.getAbsolutePath());
            }
        }
        // Saved only when a check ran, so skipped calls do not move the two-day window forward.
        if (checked)
            AppPrefs.saveDate(new Date(), "lastUpdateKey");
    }

    /**
     * Removes files matched by NonSqliteFilter, first in the source's folder and then in the base
     * databases folder; with an empty name only the base folder is visited. For "_sql" that is
     * databases_sql/ then databases/. The directory delete only succeeds once the directory is
     * empty.
     */
    public static void deleteFiles(String name, boolean keepDatabase) {
        int offset = name.length() > 0 ? 2 : 1;
        for (int index = 0; index < offset; index++) {
            String tempName = index == 1 ? "" : name;
            String folderName = buildPath("", tempName);
            File dir = new File(folderName);
            if (!dir.exists())
                continue;

            File[] files = dir.listFiles(new NonSqliteFilter(!keepDatabase));
            if (files != null)
                for (File file : files) {
                    if (file == null)
                        continue;
                    file.delete();
                }

            dir.delete();
        }
    }

    /**
     * Universal is active unless the platform is SQL or 1C. SQL is active on SQL or Universal
     * platforms, or when the SQL edition consent is Yes. 1C is active only on the 1C platform.
     */
    public static List<DatabaseSource> getActiveSources() {
        if (activeSources != null)
            return activeSources;

        activeSources = new ArrayList<>();
        for (DatabaseSource src : sources) {
            // Universal is used unless the platform is SQL or 1C; SQL also for Universal platforms or the SQL edition
            boolean active = ((src.type == SampleLanguage.Universal && AppHelper.getPlatform() != SampleLanguage.SQL && AppHelper.getPlatform() != SampleLanguage._1C) ||
                    (src.type == SampleLanguage.SQL && (AppHelper.getPlatform() == SampleLanguage.SQL || AppHelper.getPlatform() == SampleLanguage.Universal || AppHelper.getSqlEdition() == ConsentChoice.Yes)) ||
                    ((src.type == SampleLanguage._1C) && (AppHelper.getPlatform() == SampleLanguage._1C)));
            if (active)
                activeSources.add(src);
        }

        return activeSources;
    }

    /**
     * Returns the database holding the topic whose id equals AppHelper.cachedVersion, or the first
     * active source's database when no entry matches. The map is rebuilt from getItems when it is
     * empty or cacheStale is set.
     */
    public static SampleDatabase  getCurrentDatabase() {
        copyFromAssets();

        if (byId.size() == 0 || cacheStale) {
            byId.clear();

            for (TopicInfo item : DatabaseManager.getItems())
                byId.put(item.id, item.source);
            byId.put(-1, getActiveSources().get(0).database);
            cacheStale = false;
        }

        SampleDatabase current = byId.get(AppHelper.cachedVersion);
        return current != null ? current : byId.get(-1);
    }

    /**
     * Example: the first source gets idOffset 1 and keeps its ids; if its highest id is 5, the
     * next source gets idOffset 6 and its topics become 6, 7, and so on.
     */
    public static List<TopicInfo> getItems() {
        copyFromAssets();

        if (items.size() == 0 || itemsStale) {
            items.clear();

            for (DatabaseSource src: getActiveSources()) {
                // Shift topic ids so they stay unique across all sources
                int offset = 0;
                if (items.size() != 0) {
                    // Starting at -1 means a maximum id M yields M+1 after the increment.
                    offset = -1;
                    for (TopicInfo item : items)
                        offset = Math.max(offset, item.id);
                }
                offset++;
                src.database.idOffset = offset;

                // The first source's offset is 1, so its topic ids are left unchanged.
                if (offset != 1)
                    for (TopicInfo item : src.database.getTopics())
                        item.id = offset++;

                for (TopicInfo item : src.database.getTopics())
                    items.add(item);
                }

            itemsStale = false;
        }
        return items;
    }

    /**
     * Runs only while some active source has no open database. For each active source it unpacks
     * asset data<name>.zip into the source's folder, moves data.sqlite up, copies out matching
     * updates, then opens everything. If context is null nothing is opened, so the next call tries
     * again.
     */
    public static void copyFromAssets() {
        if (hasMissingDatabase()) {
            if (AppHelper.context != null) try {
                for (DatabaseSource source: getActiveSources())
                {
                    String name = source.name;
                    InputStream inputStream = AppHelper.context.getAssets().open("data" + name + ".zip");

                    UnZipper.extract(buildPath("", name), inputStream, "");
                    moveDatabase(name);
                    applyUpdates(name);
                }
            } catch (java.io.IOException ex) {
                // An IOException becomes an Error, which handlers catching Exception don't
                // intercept.
                throw new Error("ErrorCopyingDataBase " + ex.getMessage());
            }
            openDatabases();
        }
    }

    /**
     * Unpacks each archive in databases/update/ that ZipNameFilter(name) accepts and copies its
     * data.sqlite to databases/update_<archive name with "zip" replaced by "sqlite">; data_sql.zip
     * becomes update_data_sql.sqlite.
     */
    public static void applyUpdates(String name) {
        File dir = new File(buildPath("update", ""));

        File[] updates = dir.listFiles(new ZipNameFilter(name));

        if (updates != null) for (File updateArchive : updates) {
            if (updateArchive == null)
                continue;

            try {
                InputStream is = new FileInputStream(updateArchive.getPath());
                UnZipper.extract(dir.getAbsolutePath(), is, "");

                // Every archive extracts into the same folder, so data.sqlite is deleted after
                // copying to keep the next archive's file separate.
                File source = new File(updateArchive.getParent() + "/data.sqlite");
                String targetName = "update_" + updateArchive.getName().replace("zip", "sqlite");
                File target = new File(buildPath("", "") + targetName);
                AppHelper.copyFile(source, target);
                source.delete();
            } catch (IOException ex) {
                throw new Error("ErrorUnzipUpdates " + ex.getMessage());
            }
        }
    }

    /**
     * Opens data<name>.sqlite for each active source, then tries the update file named by
     * UpdateSource.dbFileName when it exists.
     */
    public static void openDatabases(){
        if (AppHelper.context == null)
            return;

        for (DatabaseSource src : getActiveSources()) {
            String fileName = "data" + src.name + ".sqlite";
            src.database = new SampleDatabase(AppHelper.context, fileName, src.type, src.name);

            String searchPath = buildPath("", "");
            boolean copyUpdate = new File(searchPath, UpdateSource.dbFileName(src.name)).exists();

            // Prefer a downloaded update when it is readable and newer
            if (copyUpdate) {
                String altName = UpdateSource.dbFileName(src.name);
                SampleDatabase alt = new SampleDatabase(AppHelper.context, altName, src.type, src.name);

                Boolean successful = false;
                String firstTitle = null;
                List<SortedEntry> entries = new ArrayList<>();
                List<LanguageItem> items = new ArrayList<>();
                // Probes the candidate with several reads; any exception marks it unusable. The
                // search result is overwritten by getEntries, so the search only has to run
                // without throwing.
                try {
                    items = alt.loadLanguages();
                    firstTitle = alt.getFirstTitle(true);
                    entries = alt.search("let");
                    entries = alt.getEntries();
                    successful = true;
                } catch (Exception ex) {
                    successful = false;
                }

                // The candidate also needs at least one language and either a first title or some
                // entries.
                successful = successful && items.size() > 0 && (firstTitle != null || entries.size() > 0);

                Double alt_version = alt.getVersion();
                Double cur_version = src.database.getVersion();
                if (successful && alt_version > cur_version) {
                    // Both flags force getItems and getCurrentDatabase to rebuild from the new
                    // database.
                    cacheStale = true;
                    itemsStale = true;
                    src.database = alt;
                }
            }
            // Keeps the update config on the database in use, which checkUpdates passes to its
            // task.
            src.config.database = src.database;
        }
    }

    /**
     * Copies databases<tag>/data.sqlite to databases/data<tag>.sqlite and deletes the unpacked
     * copy. An empty tag returns early because that archive already extracts into databases/,
     * where data.sqlite is its final name.
     */
    public static void moveDatabase(String versionTag) {
        if (versionTag.length() == 0)
            return;

        String source = buildPath("", versionTag) + "data.sqlite";

        String targetName = buildPath("", "");
        File dir = new File(targetName);
        if (!dir.exists())
            dir.mkdirs();

        targetName += "data" + versionTag + ".sqlite";
        File tempFile = new File(source);
        File dbFile = new File(targetName);
        try {
            AppHelper.copyFile(tempFile, dbFile);
            tempFile.delete();
        } catch (IOException ex) {
            throw new Error("ErrorCopyingDataBase " + ex.getMessage());
        }
    }

    /**
     * Returns a directory path ending in "/": the root, then "/"+name if name is non-empty, then
     * tag with no separator. buildPath("", "_sql") gives .../databases_sql/ and
     * buildPath("update", "") gives .../databases/update/.
     */
    public static String buildPath(String name, String tag) {
        String path = defaultPath;

        if (AppHelper.context != null) {
            path = AppHelper.context.getApplicationInfo().dataDir + "/databases";
        }

        if (name.length() > 0)
            path = path + "/" + name;

        return path + tag + "/";
    }

    public static List<LanguageItem> getFirstSourceItems() {
        copyFromAssets();
        return getActiveSources().get(0).database.loadLanguages();
    }

    /**
     * True when any active source still lacks an open database.
     */
    public static boolean hasMissingDatabase() {

        Boolean result = false;
        for (DatabaseSource src: getActiveSources())
            result |= src.database == null;

        return result;
    }
}
