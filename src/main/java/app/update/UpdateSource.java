/*
 * Describes one downloadable sample database: its name, SampleLanguage variant, database and a
 * busy flag that UpdateTask.resetState clears. Two static maps give per-variant URLs for a version
 * text file and a zipped data archive, and SQL and SqlEN share the same URLs. dbFileName builds
 * the database file name used when an update is moved into place.
 */
package app.update;

import app.billing.SampleLanguage;
import app.database.SampleDatabase;

import app.util.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

public class UpdateSource {

    public String name;
    public SampleLanguage variant;
    public boolean busy = false;
    public SampleDatabase database;
    /**
     * get returns null for a variant with no entry; UpdateTask falls back to the Universal entry
     * only for dataUrls.
     */
    public static Map<SampleLanguage, String> versionUrls =
            new HashMap<SampleLanguage, String>()
    {{
        put(SampleLanguage.Universal, "https://downloads.example/universal/version.txt?dl=1");
        put(SampleLanguage._1C, "https://downloads.example/onec/version.txt?dl=1");
        put(SampleLanguage.SQL, "https://downloads.example/sql/version.txt?dl=1");
        put(SampleLanguage.SqlEN, "https://downloads.example/sql/version.txt?dl=1");
    }};
    public static Map<SampleLanguage, String> dataUrls =
            new HashMap<SampleLanguage, String>()
    {{
        put(SampleLanguage.Universal, "https://downloads.example/universal/data.zip?dl=1");
        put(SampleLanguage._1C, "https://downloads.example/onec/data.zip?dl=1");
        put(SampleLanguage.SQL, "https://downloads.example/sql/data.zip?dl=1");
        put(SampleLanguage.SqlEN, "https://downloads.example/sql/data.zip?dl=1");
    }};

    public static String dbFileName(String prefix) {
        // Appends "data", the prefix and ".sqlite" to a builder seeded with "update_"; UpdateTask
        // passes "" for the extracted file and the version tag for its final name.
        return KeyValueStore.newBuilder("update_").append("data" + prefix + ".sqlite").toString();
    }

    public UpdateSource(String name, SampleLanguage variant) {
        super();
        this.name = name;
        this.variant = variant;
    }

}
