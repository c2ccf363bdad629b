/*
 * Lists platform values; ProductCatalog compares AppHelper.getPlatform against Universal.
 */
package app.billing;

public enum SampleLanguage {
    None,
    Universal,
    _1C,
    Java,
    CSharp,
    CPlus,
    Swift,
    Python,
    PHP,
    JavaScript,
    Golang,
    Kotlin,
    SQL,
    SqlEN
}
