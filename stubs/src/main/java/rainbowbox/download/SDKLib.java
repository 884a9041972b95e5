// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.download;

import android.content.Context;

public class SDKLib {
    /** Called from Application.attachBaseContext; this stand-in needs no set-up. */
    public static void init(Context context) {
    }
}
