// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import android.content.Context;

public class w {
    public final Context a;
    public final v b;

    public w(Context a, h listener) {
        this.a = a;
        this.b = new v(this, listener);
    }
}
