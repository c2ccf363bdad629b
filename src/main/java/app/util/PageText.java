package app.util;

import android.net.Uri;

import java.io.File;

import app.billing.AppHelper;

/**
 * Page helpers for HtmlBuilder: stored texts made ready for the page, and the local copy of a
 * linked file.
 */
public class PageText {
    public static String toHtml(String text) {
        // The text is trimmed first so edge newlines add no breaks. "\r\n" is replaced before "\n"
        // so each Windows break becomes one <br/> with no stray "\r".
        return text.trim().replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    public static String cachePath(String link) {
        String name = Uri.parse(link).getLastPathSegment();
        // Only the last path segment is kept, so "a/b.png?v=2" maps to "b.png". Links ending in
        // the same name share one cache file.
        return new File(AppHelper.context.getCacheDir(), name).getAbsolutePath();
    }
}
