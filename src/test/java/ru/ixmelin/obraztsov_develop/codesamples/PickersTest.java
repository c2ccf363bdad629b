/*
 * Robolectric tests for the font and language pickers, which both list their rows in
 * locals_recycler_view. open reuses AboutActivityTest.show so rows are laid out, and row finds a
 * row by text prefix or fails the test. Choices are confirmed through the done menu item and
 * checked in preferences. The locale test restores the JVM default locale afterwards.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestApp;
import app.billing.AppHelper;
import app.billing.AppPrefs;
import app.license.VersionedName;
import ru.ixmelin.obraztsov_develop.codesamples_csharp.R;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    static <T extends android.app.Activity> T open(Class<T> cls) {
        return AboutActivityTest.show(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Returns the first laid-out row whose text starts with the prefix. The AssertionError fails
     * the test when none matches, so a lookup alone can serve as an assertion.
     */
    static View row(android.app.Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.locals_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().startsWith(text))
                return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    @Test
    public void fontPickerSavesChoice() {
        FontsActivity a = open(FontsActivity.class);
        row(a, "serif").performClick();
        // Done saves the font name under fontName and finishes the picker.
        shadowOf(a).clickMenuItem(R.id.menu_done);
        assertEquals("serif", AppPrefs.getPrefs().getString("fontName", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fontPickerGatesSuffixedFont() {
        // Not listed: binding a suffixed font loads its asset, which tests lack.
        FontsActivity a = open(FontsActivity.class);
        // The holder is created through the adapter but given a font without binding. Clicking it
        // shows the font question and leaves monospace selected.
        FontsActivity.FontViewHolder h = (FontsActivity.FontViewHolder)
                a.adapter.onCreateViewHolder(a.findViewById(R.id.locals_recycler_view), 0);
        h.font = new VersionedName("x", true, "ttf");
        h.itemView.performClick();
        assertEquals(a.getString(R.string.font_qestion), AboutActivityTest.message(AboutActivityTest.dialog()));
        assertEquals("monospace", a.selectedFont.name);
    }

    @Test
    public void languagePickerOpensWhenCurrentTopicIsGone() {
        // The picker must still list languages when the current topic id 99 is missing; row throws
        // if Russian is absent.
        AppHelper.cachedVersion = 99; // an id that a database update dropped
        row(open(LocalsActivity.class), "Russian");
    }

    @Test
    public void languagePickerSavesCodeAndAppliesLocale() {
        // The default locale is process-wide, so the finally block restores it for later tests.
        Locale old = Locale.getDefault();
        try {
            LocalsActivity a = open(LocalsActivity.class);
            row(a, "Russian").performClick();
            // Done stores "ru" in the preferences and in AppHelper.languageCode, and also sets it
            // as the JVM default locale.
            shadowOf(a).clickMenuItem(R.id.menu_done);
            assertEquals("ru", AppPrefs.getPrefs().getString("localKey", ""));
            assertEquals("ru", AppHelper.languageCode);
            assertEquals("ru", Locale.getDefault().getLanguage());
        } finally {
            Locale.setDefault(old);
        }
    }
}
