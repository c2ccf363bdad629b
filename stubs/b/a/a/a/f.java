// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

/** A billing result: a is Play's response code. */
public class f {
    public final int a;

    public f(int a) {
        this.a = a;
    }
}
