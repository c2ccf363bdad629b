/*
 * Builds a full HTML page for one example from its description markup plus optional data, output,
 * image, discussion and playground links. The description's control-character span markers and
 * line breaks are normalised first. The body is then assembled as image, description, data, output
 * box and one link footer, and wrapped in html and body tags. In dark theme, colours are swapped
 * through a light-to-dark table read once from the current database and cached on it. stripHtml
 * turns the description into plain text whose words are italicised in the output, and a missing
 * cached image starts a background UpdateTask.
 */
package app.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.database.SampleDatabase;
import app.database.DatabaseManager;
import app.license.TopicInfo;
import app.license.VersionedName;
import app.update.UpdateTask;
import app.util.PageText;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

public class HtmlBuilder {
    /**
     * html and data must be non-null. Every other argument counts as absent when it is null or at
     * most 5 characters long.
     */
    public static String buildHtml(String html, String data, String discussLink, String imgLink, String imgAlt, String playgroundLink, String jsonOutput) {
        html = html.trim();
        // Runs before the active sources are checked for rows.
        DatabaseManager.copyFromAssets();
        //Если хотя бы одна база не пуста, а описание пустое, вывести заглушку
        boolean has = false;
        for (DatabaseManager.DatabaseSource src : DatabaseManager.getActiveSources()) {
            if (src.database.count > 0) {
                has = true;
                break;
            }
        }
        // The placeholder keeps #fontSize and #fontName, so it must be set before the replacements
        // below.
        if (has && html.equals(""))
            html = "<p style=\"margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName\"><span style=\"color=#000000\">" +
                    AppHelper.getResourceString(R.string.no_example) + "</span><span> </span></p>";

        String fontName;
        boolean nightTheme = AppPrefs.isDarkTheme();
        // A character with code 8 marks span tags inside the stored description.
        Character spancode = (char) 8;
        VersionedName font = AppPrefs.getSelectedFont();
        fontName = font.name;
        String htmlTag = "<html>";
        // A font with hasSuffix is loaded through @font-face from fonts/<full name> under the
        // alias 'MyFont', and htmlTag then carries the head block.
        if (AppPrefs.getSelectedFont().hasSuffix) {
            fontName = "'MyFont'";
            htmlTag = "<html><html>\n" +
                    "<head>\n" +
                    "<style type=\"text/css\">\n" +
                    "@font-face {\n" +
                    "    font-family: 'MyFont';\n" +
                    "    src: url(" + "'fonts/" + font.getFullName() + "'" + ")\n" +
                    "}\n" +
                    "body {\n" +
                    "    font-family: 'MyFont';\n" +
                    "    font-size: medium;\n" +
                    "    text-align: justify;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n";
        }
        // Fixed at 12; it fills #fontSize and the light-theme table font size.
        int fontSize = 12;
        html = html.replace("#fontSize", Integer.toString(fontSize)).replace("#fontName", fontName);
        // Span markers are converted before leftover code-8 characters become spaces. Line breaks
        // around <br/> and before </p> go first, then every remaining CR and LF, so "a\r\n<br/>b"
        // becomes "a<br/>b".
        String descr = html.replace("<" + spancode, "<span").replace("</" + spancode + ">", "</span>").replace(spancode.toString(), " ")
                .replace("<br/>\r\n", "<br/>").replace("\r\n<br/>", "<br/>").replace("\r\n</p>", "</p>").replace("\n", "").replace("\r", "");
        String code, tab;
        // With newLineKey set, four-space runs become four &nbsp;. Otherwise margin-0 paragraphs
        // also get line-height 1.3 and white-space pre.
        if (AppPrefs.getPrefs().getBoolean("newLineKey", false)) {
            tab = "    ";
            code = "&nbsp;&nbsp;&nbsp;&nbsp;";
        } else {
            tab = "<p style=\"margin: 0;";
            code = "<p style=\"margin: 0; line-height: 1.3; white-space: pre;";
        }
        descr = descr.replace(tab, code);

        // A 9pt black span opens each footer line; url is assigned in the branches below.
        String defaultSpan = "<span style=\"color: " + "#000000" + ";" + "font-size: " + 9 + "pt;font-family: " + fontName + "\">", url;
        // Masking off alpha keeps at most six hex digits for the link colour.
        int primaryColor = ContextCompat.getColor(AppHelper.context, R.color.colorPrimary) & 0xffffff;
        String definitionSpan = "color: #" + (Integer.toHexString(primaryColor)) + "; ";

        // When no discussion link is given, the description of the topic whose id equals
        // cachedVersion is used; if several match, the last one wins.
        if (descr.length() > 0 && (discussLink == null || discussLink.length() <= 5)) {
            for (TopicInfo t : DatabaseManager.getCurrentDatabase().getTopics()) {
                if (t.id == AppHelper.cachedVersion) {
                    discussLink = t.description;
                }
            }
        }
        //Если есть ссылка на Playground и попытки не исчерпаны или куплена полная версия,
        //то вывести ссылку на Playground, иначе предложить купить полную версию


        if (playgroundLink == null || playgroundLink.length() <= 5) {

            // Without a playground link, the footer is the discussion link or nothing. With one,
            // the playground footer wins and the discussion link is cleared.
            if (discussLink != null && discussLink.length() > 5) {
                //Если ссылка для обсуждения есть, то вывести ее, приоритет второй
                url = PageText.toHtml(discussLink);
                discussLink = "<br/>" + defaultSpan + "You can discuss the example on </span>" + "<a style=\"" + definitionSpan + "font-size: " + 9 + "pt;font-family: " + fontName + "\" " + "href=\"" + url + "\">this page</a>";
                playgroundLink = "";
            } else {
                playgroundLink = discussLink = "";
            }
        } else {
            // Blocked only after the first run when playTryKey, default 10, is 0 or less and the
            // full version is unlicensed; that case links to homeUrl with the full-version title.
            boolean isRunPGOptionsAvailable =
                    !(AppPrefs.isFirstRunOver() && AppPrefs.getPrefs().getInt("playTryKey", 10) <= 0)
                            || AppHelper.getSettings().fullVersion.isLicensed();
            if (isRunPGOptionsAvailable) {
                url = PageText.toHtml(playgroundLink);
                playgroundLink = "<br/>" + defaultSpan + "Try it in </span>" + "<a style=\"" + definitionSpan + "font-size: " + 9 + "pt;font-family: " + fontName + "\" " + "href=\"" + url + "\">" + "Playground" + "</a>";
            } else {
                String footerVersionText = AppHelper.getResourceString(R.string.full_version_title);
                url = AppHelper.homeUrl;
                playgroundLink = "<br/>" + defaultSpan + "To run code on the Playground, pay the </span>" + "[<a style=\"" + definitionSpan + "font-size: " + 9 + "pt;font-family: " + fontName + "\" " + "href=\"" + url + "\">" + footerVersionText + "</a>]";

            }
            discussLink = "";
        }

        if (jsonOutput != null && jsonOutput.length() > 5) {
            //Выделить курсивом в выводе слова из описания: разбиваем описание на слова
            //и подставляем их через replaceAll
            String result = PageText.toHtml(jsonOutput);
            // Keeps letter, digit and underscore words longer than one character, each once;
            // "Prints the sum." yields Prints, the, sum.
            Pattern p = Pattern.compile("[\\d\\w]+");
            String descriptionCut = stripHtml(descr);
            String[] words = descriptionCut.split(" |\r\n|\\.");
            ArrayList<String> list = new ArrayList<>();
            for (String s : words) {
                if (s.length() > 1 && !list.contains(s) && p.matcher(s).matches()) {
                    list.add(s);
                }
            }
            for (String s : list) {
                // The lookahead skips matches followed by '>' with no '<' before it, so text
                // inside tags is not wrapped.
                result = result.replaceAll(s + "(?![^<>]*>)", "<i>$0</i>");
            }
            //Таблицу выводим как есть, остальной вывод - в рамке
            if (result.startsWith("<table")) {
                jsonOutput = "<br/>" + result;
            } else {
                jsonOutput = "<br/><" + "p style=\"border:1px; border-style:solid; border-" + definitionSpan + " background-color: Aliceblue; padding: 5px; color: " + "#000000" + "\">" + result + "</p>";
            }
        } else jsonOutput = "";
        //Картинку ставим вверх, перед описанием
        String img;
        if (imgLink != null && imgLink.length() > 5) {
            imgLink = PageText.toHtml(imgLink);
            // Maps the link to its local cache file, which is checked before any download.
            String filename = PageText.cachePath(imgLink);
            String imgSrc;
            if (new File(filename).exists()) {
                try {
                    File fl = new File(filename);
                    // The whole file is read into one array sized from its length.
                    int size = (int) fl.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fl));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                    } catch (FileNotFoundException e) {
                        // Rethrown so the outer catch shows the image by its link.
                        throw e;
                    } catch (IOException e) {
                        throw e;
                    }
                    // Encoded as a data URI labelled image/jpg whatever the file holds.
                    String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                    imgSrc = "data:image/jpg;base64," + encoded;
                } catch (Exception ex) {
                    imgSrc = imgLink;
                }
            } else {
                //Файла ещё нет - запускаем загрузку, а пока показываем по ссылке
                String downloadLink = imgLink + "?dl=1";
                String targetFile = PageText.cachePath(downloadLink);
                // Started with the "?dl=1" link and its own cache path, while the page shows the
                // image from the link.
                new UpdateTask(false, false).execute(downloadLink, targetFile);
                imgSrc = imgLink;
            }
            img = "<a href=\"" + imgLink + "\"><img style=\"max-width: 100%;\" src=\"" + imgSrc + "\" alt=\"image\"></a>";
            // A caption longer than 5 characters goes under the image in the default span.
            if (imgAlt != null && imgAlt.length() > 5) {
                imgAlt = img + "<br/>" + defaultSpan + PageText.toHtml(imgAlt) + "</span>";
            } else {
                imgAlt = img;
            }
            img = imgAlt + "<br/><br/>";
        } else {
            img = "";
        }
        //4) собрать тело документа из описания и данных и вернуть
        html = img + descr + (data.length() > 0 && !data.startsWith("<br/>") ? "<br/>" + data : data) +
                jsonOutput + discussLink + playgroundLink;

        if (nightTheme) {
            html = html.replace("Aliceblue", "#151617").replace("<table border=1>", "<table style=\"color: #000000; border-collapse: collapse\" border=1  bordercolor=\"black\">");
            SampleDatabase db = DatabaseManager.getCurrentDatabase();
            // The colour table is read once per database object, and later calls reuse it.
            if (db.colorMap == null) {
                HashMap<String, String> map = new HashMap<>();
                SQLiteDatabase databd = db.getDatabase();
                Cursor c = databd.rawQuery("select " +
                        "    red, green, blue, red_dark, green_dark, blue_dark " +
                        "from color ", null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int r = c.getInt(0);
                    int g = c.getInt(1);
                    int b = c.getInt(2);
                    int r_dark = c.getInt(3);
                    int g_dark = c.getInt(4);
                    int b_dark = c.getInt(5);

                    // Alpha 0 leaves only the RGB bits, so each row maps one light colour to its
                    // dark pair.
                    int fromColor = Math.abs(Color.argb(0, r, g, b));
                    int toColor = Math.abs(Color.argb(0, r_dark, g_dark, b_dark));
                    String fromString = db.toHex(fromColor);
                    String toString = db.toHex(toColor);
                    map.put(fromString, toString);
                    c.moveToNext();
                }
                c.close();
                db.colorMap = map;
            }
            // Each light colour written with a leading '#' is replaced by its dark value.
            for (Map.Entry<String, String> entry : db.colorMap.entrySet()) {
                html = html.replace("#" + entry.getKey(), "#" + entry.getValue());
            }
            html = htmlTag + "<body" + " style=\"background-color:#292B36;\"" + ">" + html + "</body></html>";
        } else {
            // Light theme only resizes tables; text colours stay as written.
            html = html.replace("<table border=1>", "<table style=\"font-size: " + fontSize + "pt; border-collapse: collapse\" border=1>");
            html = htmlTag + "<body>" + html + "</body></html>";
        }

        // Cells whose text starts with digits, spaces, dots or hyphens are right-aligned;
        // "<td>12.5" becomes "<td align="right">12.5".
        html = html.replaceAll("(<td)(>[\\d .-]+)", "$1 align=\"right\"$2");
        return html;
    }

    /**
     * Drops every character from '<' through '>' and only then decodes entities, so
     * "<b>a&lt;b</b>" gives "a<b" rather than losing the decoded bracket.
     */
    public static String stripHtml(String s) {
        boolean tag = false;
        StringBuilder result = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '<') tag = true;
            if (!tag) result.append(ch);
            if (ch == '>') tag = false;
        }

        String codeSpace = " ";
        return result.toString().replace("&nbsp;", codeSpace).replace("&lt;", "<").replace("&gt;", ">")
                .replace(Character.toString((char) 8), codeSpace).trim();
    }
}
