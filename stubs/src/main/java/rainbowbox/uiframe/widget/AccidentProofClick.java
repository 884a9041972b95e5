// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.widget;

/** Only constructed by the app (never asked). */
public class AccidentProofClick {
}
