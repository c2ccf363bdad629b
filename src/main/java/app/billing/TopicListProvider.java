/*
 * Returns the topic entries for a list. An empty search string gives the current database's
 * entries, with a favorites entry put first at depth 0. Any other string gives the database's
 * search results for it.
 */
package app.billing;

import java.util.ArrayList;
import java.util.List;

import app.license.SortedEntry;
import app.database.DatabaseManager;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class TopicListProvider {
    public static List<SortedEntry> getTopics(String searchString) {
        List<SortedEntry> entries;
        if (searchString.length() == 0) {
            entries = DatabaseManager.getCurrentDatabase().getEntries();
            int key = AppHelper.cachedVersion;
            // At the top level, put a favorites entry first when there are any.
            if (DatabaseManager.getCurrentDatabase().depth == 0) {
                int s = AppPrefs.getBestList(key).size();
                if (s > 0)
                    entries.add(0, new SortedEntry(1000, 0,
                            AppHelper.getResourceString(R.string.favorites),
                            "", false, false, s, new ArrayList<>()));
            }
        } else
            entries = DatabaseManager.getCurrentDatabase().search(searchString);
        return entries;
    }
}
