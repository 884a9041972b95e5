// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.util.ThreadUtil;

/** Loads an image url (http or file) into an ImageView on a worker thread; remembers which url each view shows. */
public class ViewImageLoader implements IViewDrawableLoader {
    private static final Map<ImageView, String> SHOWN = new WeakHashMap<ImageView, String>();

    public ViewImageLoader(Context context) {
    }

    /** True when the view already shows (or is loading) the image of this url. */
    public static boolean isMyViewBitmap(ImageView view, String url) {
        synchronized (SHOWN) {
            return url != null && url.equals(SHOWN.get(view));
        }
    }

    @Override
    public void startImageLoader(final ImageView view, final String url, Drawable defaultDrawable, boolean async) {
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        }
        synchronized (SHOWN) {
            SHOWN.put(view, url);
        }
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null && isMyViewBitmap(view, url)) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /** Drops a pending load of any other url into this view, so a late image cannot replace the one wanted now. */
    @Override
    public void stopFlingView(ImageView view, boolean stop, String url) {
        synchronized (SHOWN) {
            if (url == null || !url.equals(SHOWN.get(view))) {
                SHOWN.remove(view);
            }
        }
    }
}
