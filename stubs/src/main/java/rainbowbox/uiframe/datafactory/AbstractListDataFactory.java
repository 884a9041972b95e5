// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.item.ListDownToBottomHintItem;
import rainbowbox.uiframe.proto.PageInfo;

/** What a ListBrowserActivity asks of its data factory; the activity forwards its life-cycle here. */
public abstract class AbstractListDataFactory {
    protected Activity mCallerActivity;
    protected Collection mCacheList;

    public AbstractListDataFactory(Activity callerActivity, Collection cacheList) {
        mCallerActivity = callerActivity;
        mCacheList = cacheList;
    }

    public AbstractListDataFactory(Activity callerActivity) {
        this(callerActivity, null);
    }

    /** The items to show without a request (a memory factory's whole list). */
    public List<AbstractListItemData> readItems() {
        return null;
    }

    public PageInfo getPageInfo() {
        return null;
    }

    /** The row under the last item, or null for none. */
    public ListDownToBottomHintItem createBottomHint() {
        return null;
    }

    public void onActivityCreate(Bundle savedInstanceState) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
