// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.proto;

/** The framework's error for a reply it cannot use; the app only names it in throws clauses. */
public class UniformErrorException extends Exception {
}
