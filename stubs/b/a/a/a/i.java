// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import java.util.List;

/** Query parameters: a is the type ("inapp", "subs"), b the product ids. */
public class i {
    public String a;
    public List<String> b;
}
