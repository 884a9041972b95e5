// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.datafactory;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import rainbowbox.uiframe.activity.TabBrowserActivity;

/**
 * Makes the tabs of a TabBrowserActivity, which builds it by reflection from the class name in its Intent.
 * Order of calls: onActivityCreate, createTabCreateSpec, createIndicatorView per tab, onFinishCreateTab,
 * onActivityPostCreate; then onActivityResume/onActivityPause, and onActivityDestroy.
 */
public abstract class PrimaryTabCreateFactory {
    protected TabBrowserActivity mCallerActivity;

    protected PrimaryTabCreateFactory(TabBrowserActivity callerActivity) {
        mCallerActivity = callerActivity;
    }

    protected abstract TabCreateSpec[] createTabCreateSpec();

    /** The tab's button: its name by default. */
    protected View createIndicatorView(TabCreateSpec spec, int position) {
        TextView view = new TextView(mCallerActivity);
        view.setText(spec.mTabName);
        return view;
    }

    public void onActivityCreate(Bundle savedInstanceState) {
    }

    /** Adds a tab to the host per spec, each with its indicator and its Intent as content. */
    public final void addTabs(TabHost host) {
        TabCreateSpec[] specs = createTabCreateSpec();
        for (int i = 0; specs != null && i < specs.length; i++) {
            host.addTab(host.newTabSpec(String.valueOf(i)).setIndicator(createIndicatorView(specs[i], i))
                    .setContent(specs[i].mIntent));
        }
    }

    public void onFinishCreateTab() {
    }

    public void onActivityPostCreate(Bundle savedInstanceState) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
