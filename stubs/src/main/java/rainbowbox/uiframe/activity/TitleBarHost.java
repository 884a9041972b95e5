// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import rainbowbox.uiframe.util.IntentUtil;

/** Puts the title bar class named in the Intent (a View with a (Context) constructor) above a layout. */
class TitleBarHost {
    private View titleBar;

    View wrap(Activity activity, View content) {
        String cls = IntentUtil.getTitleBarClass(activity.getIntent());
        if (cls == null) {
            return content;
        }
        try {
            titleBar = (View) Class.forName(cls).getConstructor(android.content.Context.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalStateException("title bar " + cls, e);
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /** Shows the activity's title in the title bar (its setTitle(String)). */
    void setTitle(CharSequence title) {
        if (titleBar == null) {
            return;
        }
        try {
            Method m = titleBar.getClass().getMethod("setTitle", String.class);
            m.invoke(titleBar, title == null ? null : title.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
