// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.util;

import android.content.Intent;

/** Extras the browser activities read: the layout to show and the class of the title bar. */
public class IntentUtil {
    private static final String LAYOUT_ID = "rainbowbox.layoutid";
    private static final String TITLEBAR_CLASS = "rainbowbox.titlebarclass";

    public static void setLayoutID(Intent intent, int layoutId) {
        intent.putExtra(LAYOUT_ID, layoutId);
    }

    public static int getLayoutID(Intent intent) {
        return intent.getIntExtra(LAYOUT_ID, 0);
    }

    public static void setTitleBarClass(Intent intent, String className) {
        intent.putExtra(TITLEBAR_CLASS, className);
    }

    public static String getTitleBarClass(Intent intent) {
        return intent.getStringExtra(TITLEBAR_CLASS);
    }
}
