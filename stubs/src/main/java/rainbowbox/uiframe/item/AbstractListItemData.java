// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.item;

import android.view.View;
import android.view.ViewGroup;

/** One row of a ListBrowserActivity list. A row that is a View.OnClickListener gets the list's clicks on it. */
public abstract class AbstractListItemData {
    public abstract View getView(int position, ViewGroup parent);

    public abstract void updateView(View view, int position, ViewGroup parent);
}
