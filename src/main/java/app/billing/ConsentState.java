/*
 * AppPrefs and ProductCatalog compare AppHelper.getFreeEdition with this enum's Yes value.
 */
package app.billing;

public enum ConsentState {
    Yes,
    No,
    None
}
