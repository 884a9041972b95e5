// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.lang.reflect.Constructor;

import rainbowbox.uiframe.datafactory.PrimaryTabCreateFactory;
import rainbowbox.uiframe.util.IntentUtil;

/**
 * A tab host whose tabs are made by the PrimaryTabCreateFactory named in its Intent; each tab holds its spec's
 * Intent as a child activity (whose getParent() is this activity). Host tab 0 is a hidden dummy tab, so spec
 * position p is host tab p + 1. The layout is the Intent's layout (holding @android:id/tabhost, tabs and
 * tabcontent) or a plain one, under the title bar the Intent names.
 */
public class TabBrowserActivity extends TabActivity {
    private static final String FACTORY = "rainbowbox.tabfactory";
    private static final String START_TAB = "rainbowbox.starttab";

    private PrimaryTabCreateFactory mFactory;
    private final TitleBarHost mTitleBar = new TitleBarHost();

    /** startTab[0]: the spec position shown first. */
    public static Intent getLaunchMeIntent(Context context, String factoryClassName, int[] startTab) {
        Intent intent = new Intent(context, TabBrowserActivity.class);
        intent.putExtra(FACTORY, factoryClassName);
        intent.putExtra(START_TAB, startTab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Constructor<?> ctor = Class.forName(intent.getStringExtra(FACTORY)).getDeclaredConstructor(TabBrowserActivity.class);
            ctor.setAccessible(true);
            mFactory = (PrimaryTabCreateFactory) ctor.newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("tab factory " + intent.getStringExtra(FACTORY), e);
        }
        int layout = IntentUtil.getLayoutID(intent);
        setContentView(mTitleBar.wrap(this, layout != 0 ? getLayoutInflater().inflate(layout, null) : defaultLayout()));
        mFactory.onActivityCreate(savedInstanceState);
        TabHost host = getTabHost();
        View dummy = new View(this);
        dummy.setVisibility(View.GONE);
        host.addTab(host.newTabSpec("dummy").setIndicator(dummy).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(TabBrowserActivity.this);
            }
        }));
        mFactory.addTabs(host);
        int[] start = intent.getIntArrayExtra(START_TAB);
        host.setCurrentTab((start != null && start.length > 0 ? start[0] : 0) + 1);
        mFactory.onFinishCreateTab();
    }

    private View defaultLayout() {
        TabHost host = new TabHost(this, null);
        host.setId(android.R.id.tabhost);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.tabcontent);
        column.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TabWidget tabs = new TabWidget(this);
        tabs.setId(android.R.id.tabs);
        column.addView(tabs);
        host.addView(column);
        return host;
    }

    public PrimaryTabCreateFactory getTabCreateFactory() {
        return mFactory;
    }

    public boolean hasDummyTab() {
        return true;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        mTitleBar.setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mFactory.onActivityPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFactory.onActivityResume();
    }

    @Override
    protected void onPause() {
        mFactory.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFactory.onActivityDestroy();
        super.onDestroy();
    }
}
