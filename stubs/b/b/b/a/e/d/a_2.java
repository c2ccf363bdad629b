// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.b.b.a.e.d;

import android.util.Log;

public final class a_2 {
    public static void a(String tag, String message) {
        Log.v(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }
}
