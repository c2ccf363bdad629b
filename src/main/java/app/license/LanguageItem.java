/*
 * Plain holder for a language's code, display label and active flag.
 */
package app.license;

public class LanguageItem {
    public LanguageItem(String code, String label, Boolean active) {
        this.code = code;
        this.label = label;
        this.active = active;
    }
    public Boolean active;
    public String code;
    public String label;
}
