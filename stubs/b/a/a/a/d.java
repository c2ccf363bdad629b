// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

public interface d {
    void a(f billingResult);
}
