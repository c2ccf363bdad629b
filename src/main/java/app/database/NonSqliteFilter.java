package app.database;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts every file when <code>excludeSqlite</code> is set, otherwise only
 * files whose names do not end with .sqlite.
 */
public final class NonSqliteFilter implements FilenameFilter {
    /**
     * Constructor
     *
     * @param excludeSqlite whether .sqlite files are accepted as well
     */
    public NonSqliteFilter(boolean excludeSqlite) {
        this.excludeSqlite = excludeSqlite;
    }

    public final boolean excludeSqlite;

    @Override
    public final boolean accept(File dir, String name) {
        return (excludeSqlite) || (!name.endsWith(".sqlite"));
    }
}
