// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Loads a url's image into an ImageView in the background. */
public interface IViewDrawableLoader {
    void startImageLoader(ImageView view, String url, Drawable defaultDrawable, boolean async);

    void stopFlingView(ImageView view, boolean stop, String url);
}
