package app.database;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts every file when <code>includeSqlite</code> is set, otherwise only
 * files whose names do not end with .sqlite.
 */
public final class NonSqliteFilter implements FilenameFilter {
    /**
     * Constructor
     *
     * @param includeSqlite whether .sqlite files are accepted as well
     */
    public NonSqliteFilter(boolean includeSqlite) {
        this.includeSqlite = includeSqlite;
    }

    public final boolean includeSqlite;

    @Override
    public final boolean accept(File dir, String name) {
        // The suffix check is case-sensitive, so "data.SQLITE" passes even when includeSqlite is
        // false.
        return (includeSqlite) || (!name.endsWith(".sqlite"));
    }
}
