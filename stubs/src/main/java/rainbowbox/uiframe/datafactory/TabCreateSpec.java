// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.datafactory;

import android.content.Intent;

/** One tab: its name, its icon (-1: none) and the Intent of the activity it holds. */
public class TabCreateSpec {
    public String mTabName;
    public int mIconRes;
    public Intent mIntent;

    public TabCreateSpec(String tabName, int iconRes, Intent content) {
        mTabName = tabName;
        mIconRes = iconRes;
        mIntent = content;
    }
}
