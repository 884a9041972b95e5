// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.loader;

import android.content.Context;

/** The image loader the list items get; the flag (keep images cached) changes nothing here. */
public class ViewDrawableLoader extends ViewImageLoader {
    public ViewDrawableLoader(Context context) {
        super(context);
    }

    public ViewDrawableLoader(Context context, boolean cached) {
        super(context);
    }
}
