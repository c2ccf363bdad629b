/*
 * Wraps one SQLite sample file. The constructor opens it and counts its entries, and lazy getters
 * read the language and topic tables once and keep them. Entry queries are scoped to the current
 * topic: ownTopicId maps AppHelper.cachedVersion back to this file's own topic id by position in
 * the cached topics. readEntries binds that id as the first parameter ahead of the caller's
 * condition and marks entries listed in AppPrefs' best set for the current topic.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.billing.SampleLanguage;
import app.license.LanguageItem;
import app.license.SortedEntry;
import app.license.TopicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One sample database file, opened through DatabaseHelper on AppHelper.context, so the file is
 * looked up in the databases folder where DatabaseManager puts it.
 */
public class SampleDatabase {
    private SQLiteDatabase database;
    /**
     * Number of entries, read when the file opens; 0 when the file can't be read.
     */
    public int count = 0;
    public int idOffset = 0;
    /**
     * Level of the list being shown, 0 at the top.
     */
    public int depth = 0;
    /**
     * Light-to-dark colour map, filled by HtmlBuilder on first use.
     */
    public Map<String, String> colorMap;

    private List<LanguageItem> languages;
    private List<TopicInfo> topics;
    // The file's own topic ids, parallel to topics: getItems renumbers the TopicInfo objects.
    private final List<Integer> ownIds = new ArrayList<>();

    public SampleDatabase(Context context, String fileName, SampleLanguage type, String name) {
        try {
            // Any failure here, including a missing entry table, leaves count at 0 instead of
            // throwing; if opening itself fails, database stays null.
            database = new DatabaseHelper(fileName).getWritableDatabase();
            Cursor c = database.rawQuery("select count(*) from entry", null);
            if (c.moveToFirst())
                count = c.getInt(0);
            c.close();
        } catch (Exception ex) {
            count = 0;
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Null when the info table is missing or empty, or when the file never opened, since the
     * resulting exception is caught too.
     */
    public Double getVersion() {
        Double result = null;
        try {
            Cursor c = database.rawQuery("select version from info", null);
            if (c.moveToFirst())
                result = c.getDouble(0);
            c.close();
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    public List<LanguageItem> loadLanguages() {
        // Read once per instance; later calls return the same cached list.
        if (languages == null) {
            List<LanguageItem> list = new ArrayList<>();
            Cursor c = database.rawQuery("select code, label, active from language", null);
            while (c.moveToNext())
                list.add(new LanguageItem(c.getString(0), c.getString(1), c.getInt(2) != 0));
            c.close();
            languages = list;
        }
        return languages;
    }

    public List<TopicInfo> getTopics() {
        if (topics == null) {
            List<TopicInfo> list = new ArrayList<>();
            Cursor c = database.rawQuery("select id, title, visible, sort, level, filename from topic order by sort", null);
            // ownIds is cleared and refilled in step with list, so index i in both describes the
            // same row even though the TopicInfo ids are later renumbered.
            ownIds.clear();
            while (c.moveToNext()) {
                list.add(new TopicInfo(c.getInt(0), c.getString(1), c.getInt(2) != 0,
                        c.getInt(3), c.getInt(4), c.getString(5), this));
                ownIds.add(c.getInt(0));
            }
            c.close();
            topics = list;
        }
        return topics;
    }

    /**
     * The current topic (AppHelper.cachedVersion, an id of the merged list) as this file's own
     * topic id, or null when no topic of this file has that id.
     */
    private String ownTopicId() {
        List<TopicInfo> list = getTopics();
        // Matched by position: if the merged list gave this file's third topic the id 12 and
        // cachedVersion is 12, ownIds.get(2), the id stored in this file, is returned as text for
        // the query.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).id == AppHelper.cachedVersion)
                return ownIds.get(i).toString();
        return null;
    }

    public List<SortedEntry> getEntries() {
        // Only entries on the current depth are listed, so depth 0 gives the top-level list.
        return readEntries("level = ?", Integer.toString(depth));
    }

    public List<SortedEntry> search(String text) {
        // instr on lowercased text is a case-insensitive substring test that, unlike LIKE, treats
        // % and _ in the search text literally; SQLite's lower folds only ASCII letters by
        // default. The text is bound once per placeholder.
        return readEntries("(instr(lower(title), lower(?)) > 0 or instr(lower(number), lower(?)) > 0)", text, text);
    }

    private List<SortedEntry> readEntries(String condition, String... args) {
        List<SortedEntry> list = new ArrayList<>();
        String topic = ownTopicId();
        // No matching topic means nothing to show, so the query is skipped.
        if (topic == null)
            return list;
        List<String> params = new ArrayList<>();
        params.add(topic);
        params.addAll(Arrays.asList(args));
        Set<String> best = AppPrefs.getBestList(AppHelper.cachedVersion);
        // Only fixed condition text is concatenated; all values go through placeholders, with the
        // topic id first to match topic = ?.
        Cursor c = database.rawQuery("select id, position, title, number, need_pay, rating, tags from entry " +
                "where topic = ? and " + condition + " order by position", params.toArray(new String[0]));
        while (c.moveToNext()) {
            String tags = c.getString(6);
            list.add(new SortedEntry(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                    c.getInt(4) != 0, best.contains(Integer.toString(c.getInt(0))), c.getInt(5),
                    tags == null || tags.isEmpty() ? new ArrayList<String>() : Arrays.asList(tags.split(","))));
        }
        c.close();
        return list;
    }

    public String getFirstTitle(boolean visibleOnly) {
        // With visibleOnly false the first topic in sort order is returned whatever its
        // visibility; null when no topic qualifies.
        for (TopicInfo t : getTopics())
            if (t.visible || !visibleOnly)
                return t.title;
        return null;
    }

    public String toHex(int rgb) {
        // The mask keeps the low 24 bits, so 0xFF336699 becomes 336699, and %06x pads small
        // values, so 0x0000ff becomes 0000ff.
        return String.format("%06x", rgb & 0xffffff);
    }
}
