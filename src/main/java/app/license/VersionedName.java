/*
 * Pairs a name with an optional suffix.
 */
package app.license;

public class VersionedName {
    public String name;
    public String suffix;
    public boolean hasSuffix;

    public VersionedName(String filename) {
        name = filename;
        hasSuffix = false;
    }

    public VersionedName(String prefix, boolean hasSuffix, String suffix) {
        this.name = prefix;
        this.hasSuffix = hasSuffix;
        this.suffix = suffix;
    }

    /**
     * Adds the dot only when hasSuffix is set: ("data", true, "zip") gives "data.zip", while the
     * one-argument form returns the name unchanged.
     */
    public String getFullName() {
        return !hasSuffix ? name
          : name +
            "." +
            suffix;
    }
}
