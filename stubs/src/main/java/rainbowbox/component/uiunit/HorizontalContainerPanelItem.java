// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.component.uiunit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import rainbowbox.uiframe.item.AbstractListItemData;

/** A row holding the given items side by side, equal widths; a child that is a View.OnClickListener gets its clicks. */
public class HorizontalContainerPanelItem extends AbstractListItemData {
    private final Activity mActivity;
    private final AbstractListItemData[] mItems;

    public HorizontalContainerPanelItem(Activity activity, AbstractListItemData[] items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mItems.length; i++) {
            View child = mItems[i].getView(i, row);
            if (mItems[i] instanceof View.OnClickListener) {
                child.setOnClickListener((View.OnClickListener) mItems[i]);
            }
            row.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        for (int i = 0; i < mItems.length; i++) {
            mItems[i].updateView(((ViewGroup) view).getChildAt(i), i, (ViewGroup) view);
        }
    }
}
