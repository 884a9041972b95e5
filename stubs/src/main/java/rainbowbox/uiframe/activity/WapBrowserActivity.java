// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Constructor;

/**
 * A WebView screen for the Intent's url. The decorator class named in the Intent (built with its
 * (WapBrowserActivity) constructor) prepares the WebView and decides whether a link opens a new screen.
 */
public class WapBrowserActivity extends Activity {
    private static final String URL = "rainbowbox.url";
    private static final String DECORATOR = "rainbowbox.decorator";

    private DefaultBrowserDecorator mDecorator;
    private WebView mWebView;

    public static Intent getLaunchMeIntent(Context context, String url, Class decoratorClass, Bundle extras) {
        return getLaunchMeIntent(context, WapBrowserActivity.class, url, decoratorClass, extras);
    }

    /** For subclasses: the Intent that opens activityClass on url with the decorator. */
    protected static Intent getLaunchMeIntent(Context context, Class activityClass, String url, Class decoratorClass,
            Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(URL, url);
        intent.putExtra(DECORATOR, decoratorClass == null ? DefaultBrowserDecorator.class.getName() : decoratorClass.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(DECORATOR);
        try {
            Constructor<?> ctor = Class.forName(name).getDeclaredConstructor(WapBrowserActivity.class);
            ctor.setAccessible(true);
            mDecorator = (DefaultBrowserDecorator) ctor.newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("browser decorator " + name, e);
        }
        mWebView = new WebView(this);
        setContentView(mWebView);
        mDecorator.onActivityCreate();
        mDecorator.onPrepareWebView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** Prepares the WebView (JavaScript on, links handled by openWithNewWindow). */
    public static class DefaultBrowserDecorator {
        private final WapBrowserActivity mActivity;

        public DefaultBrowserDecorator(WapBrowserActivity activity) {
            mActivity = activity;
        }

        public WapBrowserActivity getActivity() {
            return mActivity;
        }

        protected void onActivityCreate() {
        }

        protected void onPrepareWebView(WebView view) {
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    return openWithNewWindow(v, url);
                }
            });
        }

        /** True when the link opened a new browser screen; false lets the same WebView load it. */
        public boolean openWithNewWindow(WebView view, String url) {
            mActivity.startActivity(getLaunchMeIntent(mActivity, mActivity.getClass(), url, getClass(), null));
            return true;
        }
    }
}
