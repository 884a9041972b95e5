// Part of the device stand-in (registered in src/test/resources/robolectric.properties): Robolectric's own shadows of
// TabHost, TabHost.TabSpec and TabActivity keep tabs in a list and start no tab activity. These shadows let the
// platform's classes run instead, so a TabActivity shows its layout's tabs and its LocalActivityManager starts each
// tab's activity as a child (Activity.getParent() is the tab activity). An activity's getCurrentFocus() is its window's
// focused view, as on a device (Robolectric's answers only a view set on its shadow, so it was always null).
package launcher;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class TabShadows {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** getParent() answers the parent the platform set (a LocalActivityManager's child has one). */
    @Implements(android.app.Activity.class)
    public static class Activity extends ShadowActivity {
        @RealObject
        private android.app.Activity real;

        @Implementation
        @Override
        protected android.app.Activity getParent() {
            android.app.Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
        }

        @Implementation
        @Override
        protected android.view.View getCurrentFocus() {
            return real.getWindow() != null ? real.getWindow().getCurrentFocus() : null;
        }
    }

    @Implements(android.app.TabActivity.class)
    public static class TabActivity extends Activity {
    }

    /** The check asks a system service Robolectric does not have; no app activity runs in the SDK sandbox. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
