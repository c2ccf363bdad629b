/*
 * Shared list of four VersionedName font families, in the order monospace, default, sans_serif,
 * serif.
 */
package app.billing;

import app.license.VersionedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontFamilies {
    /**
     * Wrapping Arrays.asList in an ArrayList makes the static list resizable, so entries can be
     * added or removed at run time, and every caller sees the same list.
     */
    public static final List<VersionedName> fontFamilies =
        new ArrayList<>(
                Arrays.asList(
                        new VersionedName("monospace"),
                        new VersionedName("default"),
                        new VersionedName("sans_serif"),
                        new VersionedName("serif")
                )
        );
}
