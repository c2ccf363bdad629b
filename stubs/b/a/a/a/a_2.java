// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

/** Acknowledge parameters: a is the purchase token. */
public class a_2 {
    public String a;
}
