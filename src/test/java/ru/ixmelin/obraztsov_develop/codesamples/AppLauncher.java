/*
 * Renders one activity headlessly for manual inspection. It resolves the class from the activity
 * property, sets it up and lays it out at 1080 by 1920, and prints the title and visible texts. It
 * then draws the window into a bitmap and writes it as a PNG under target. Native graphics mode
 * makes the drawing produce pixels, and the qualifiers fix the screen size and density.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts one activity as the host does, prints its title and texts and saves it as
 * target/screen-<name>.png. Not a test of the suite: mvn -q test -Dtest=AppLauncher [-Dactivity=About|Fonts|Locals]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Defaults to Main. The class name comes from replacing AppLauncher in this class's full
        // name, so "About" yields AboutActivity in this package, and only activities in this
        // package are reachable.
        String name = System.getProperty("activity", "Main");
        Class<? extends Activity> cls = Class.forName(
                AppLauncher.class.getName().replace("AppLauncher", name + "Activity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // 1080 by 1920 pixels equals 360 by 640 dp at the xxhdpi factor of 3 set in Config.
        int width = 1080, height = 1920;
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);

        System.out.println("Title: " + activity.getTitle());
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing relies on the layout pass above; without it the views would have zero size.
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so that directory must already
        // exist.
        File file = new File("target", "screen-" + name.toLowerCase() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /** Prints the text (or, when empty, the hint) of every visible TextView, in tree order. */
    static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is used only when the text is empty.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0)
                System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
