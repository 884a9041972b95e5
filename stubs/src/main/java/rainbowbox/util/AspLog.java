// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.util;

import android.util.Log;

public class AspLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
