// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The row shown under the last item of a list; empty unless a subclass draws something. */
public class ListDownToBottomHintItem extends AbstractListItemData {
    protected Activity mActivity;

    public ListDownToBottomHintItem(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = new TextView(mActivity);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
    }
}
