/*
 * Static helpers shared across the app: a Context plus lazily cached values describing this build
 * and the user's choices. The build's language flavour and its SQL and free flags are derived once
 * from a hard-coded package-name string and kept in static fields, with None marking "not yet
 * computed". getPlatformSuffix and getPlatformCode build on getPlatform. The dialog, resource and
 * orientation helpers all read the static context, so it must be assigned before any of them runs.
 */
package app.billing;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseManager;
import app.license.LanguageItem;

import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class AppHelper {
    /**
     * Also used by DatabaseHelper; it is null until something assigns it.
     */
    public static Context context;
    public static int cachedVersion = -1;
    /**
     * "-" marks that the locale has not yet been read from preferences.
     */
    public static String languageCode = "-";
    public static ProductCatalog settings;
    public static Boolean enabled = true;
    public static Date startDate = new Date();
    public static String homeUrl = "http://full_v.com";

    /**
     * Returns the first-source item whose code equals the saved locale, or null when none matches;
     * preferences are read only while the code is still "-".
     */
    public static LanguageItem getSelectedLanguage() {
        if (languageCode.equals("-")) {
            languageCode = AppPrefs.getSavedLocale();
        }
        LanguageItem result = null;
        for (LanguageItem i : DatabaseManager.getFirstSourceItems()) {
            if (i.code.equals(languageCode)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static ProductCatalog getSettings() {
        // Setting cacheInvalid forces one fresh ProductCatalog on the next call; the flag is
        // cleared so later calls reuse it.
        if ((settings == null) || cacheInvalid) {
            settings = new ProductCatalog();
            cacheInvalid = false;
        }
        return settings;
    }

    /**
     * Either listener may be null, and a null listener leaves that button only dismissing the
     * dialog.
     */
    public static void showDialog(String title, String message, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, onOk)
            .setNegativeButton(android.R.string.no, onCancel);
        dialog.show();
    }

    public static void showOkDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    public static boolean isSettingsEnabled() {
        return getSettings().hasActiveSubscription();
    }

    /**
     * Creates or truncates dst. The nested finally blocks close both streams even when a read or
     * write throws, and src is still closed if dst cannot be opened.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, ending the loop; writing only len bytes keeps a
                // short final chunk from copying stale buffer contents.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Signed and truncated toward zero: dates 90,000 ms apart give 1 in MINUTES, or -1 with the
     * arguments swapped.
     */
    public static long timeBetween(Date date1, Date date2, TimeUnit resultUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return resultUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * CSharp gives 3, for example; Swift, SQL, SqlEN and _1C all give 1, and Universal or None
     * fall to default and give -1.
     */
    public static int getPlatformCode() {
        switch (getPlatform()) {
            case CSharp:
                return 3;
            case Java:
                return 2;
            case Golang:
                return 8;
            case CPlus:
                return 5;
            case Python:
                return 6;
            case PHP:
                return 10;
            case JavaScript:
                return 7;
            case Swift:
                return 1;
            case Kotlin:
                return 9;
            case SQL:
                return 1;
            case SqlEN:
                return 1;
            case _1C:
                return 1;
            default:
                return -1;
        }
    }

    public static ConsentChoice sqlEdition = ConsentChoice.None;
    public static boolean cacheInvalid = false;

    public static ConsentState freeEdition = ConsentState.None;

    /**
     * Yes when the lower-cased literal contains "free", otherwise No; it is computed once and then
     * cached. The current literal has no "free", so the result is No.
     */
    public static ConsentState getFreeEdition() {
        if (freeEdition != ConsentState.None)
            return freeEdition;
        freeEdition = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("free") ?
                ConsentState.Yes : ConsentState.No;
        return freeEdition;
    }

    /**
     * Yes only when the literal contains "sql" and the platform is not SQL itself; it is cached
     * the same way.
     */
    public static ConsentChoice getSqlEdition() {
        if (sqlEdition != ConsentChoice.None)
            return sqlEdition;
        boolean sqlFlag = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("sql");
        sqlEdition = sqlFlag && getPlatform() != SampleLanguage.SQL ?
                ConsentChoice.Yes : ConsentChoice.No;
        return sqlEdition;
    }

    public static SampleLanguage platform = SampleLanguage.None;

    public static SampleLanguage getPlatform() {
        if (platform != SampleLanguage.None)
            return platform;
        boolean onec = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("1c");
        boolean js = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("javascript");
        boolean java = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("java");
        boolean swift = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("swift");
        boolean cplus = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("cplus");
        boolean csharp = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("csharp");
        boolean python = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("python");
        boolean php = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("php");
        boolean golang = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("golang");
        boolean kotlin = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("kotlin");
        boolean sqlen = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("sqlen");
        boolean sql = "ru.ixmelin.example_dev.codesamples_csharp".toLowerCase().contains("sql");
        // Longer tokens are tested first ("javascript" before "java", "sqlen" before "sql")
        // because each contains the shorter one. The current literal holds none of the earlier
        // tokens but does hold "csharp", giving CSharp; a string with no token gives Universal.
        platform = onec ? SampleLanguage._1C :
                  (js ? SampleLanguage.JavaScript:
                  (java ? SampleLanguage.Java :
                  (swift ? SampleLanguage.Swift :
                  (cplus ? SampleLanguage.CPlus :
                  (csharp ? SampleLanguage.CSharp : 
                  (python ? SampleLanguage.Python : 
                  (php ? SampleLanguage.PHP : 
                  (golang ? SampleLanguage.Golang : 
                  (kotlin ? SampleLanguage.Kotlin : 
                  (sqlen ? SampleLanguage.SqlEN : 
                  (sql ? SampleLanguage.SQL :
                SampleLanguage.Universal)))))))))));
        return platform;
    }

    public static String getResourceString(int id)
    {
      return context.getString(id);
    }

    /**
     * Appends in a fixed order: the platform part, then "_sql", then "_free". Universal and None
     * add no platform part. The current literal yields "_csharp"; a Java build with both flags
     * would yield "_java_sql_free".
     */
    public static String getPlatformSuffix() {
        boolean appendSql = (AppHelper.getSqlEdition() == ConsentChoice.Yes) &&
                (AppHelper.getPlatform() != SampleLanguage.SQL);
        String result = "";
        switch (getPlatform()) {
            case CSharp: result = "_csharp"; break;
            case Java: result = "_java"; break;
            case Golang: result = "_golang"; break;
            case Universal: break;
            case None: break;
            case SQL: result = "_sql"; break;
            case SqlEN: result = "_sqlen"; break;
            case PHP: result = "_php"; break;
            case JavaScript: result = "_javascript"; break;
            case Python: result = "_python"; break;
            case Swift: result = "_swift"; break;
            case Kotlin: result = "_kotlin"; break;
            case _1C: result = "_1c"; break;
            case CPlus: result = "_cplus"; break;
        }
        result = appendSql ? result + "_sql" : result;
        result = (AppHelper.getFreeEdition() == ConsentState.Yes) ?
                result + "_free" : result;
        return result;
    }

    public static Boolean isLandscape() {
        // The value follows whichever resource qualifiers Android picks for the current
        // configuration.
        return context.getResources().getBoolean(R.bool.is_land);
    }

    public static boolean isMultiVersion() {
        // True for a Universal build or when more than one source is active.
        return isUniversal() ||
            (DatabaseManager.getActiveSources().size() > 1);
    }

    public static Boolean isTablet() {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isUniversal() {
        return getPlatform() == SampleLanguage.Universal;
    }
}
