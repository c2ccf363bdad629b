package app.database;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts all files whose names end with the given <code>baseName</code>
 * followed by the .zip extension.
 */
public final class ZipNameFilter implements FilenameFilter {
    /**
     * Constructor
     *
     * @param baseName the text every accepted file name must end with before .zip
     */
    public ZipNameFilter(String baseName) {
        this.baseName = baseName;
    }

    public final String baseName;

    @Override
    public final boolean accept(File dir, String name) {
        // Matches only the end of the name and is case-sensitive. Base "lib" accepts both
        // "lib.zip" and "mylib.zip".
        return name.endsWith(baseName + ".zip");
    }
}
