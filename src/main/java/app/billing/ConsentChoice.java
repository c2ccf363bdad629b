/*
 * Declares three choice values, Yes, No and None, with no behaviour.
 */
package app.billing;

public enum ConsentChoice {
    Yes,
    No,
    None
}
