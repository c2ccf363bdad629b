// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

/** Consume parameters: a is the purchase token. */
public class g {
    public String a;
}
