// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.datafactory;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.proto.UniformErrorException;

/**
 * A factory whose items come from a JSON reply: the list POSTs the Intent's url with getRequestEntity and the
 * headers of getHttpHeaderMaker, passes the reply to onHttpResponse, then its body to readItems (worker thread).
 */
public abstract class AbstractJsonListDataFactory extends AbstractListDataFactory {
    public AbstractJsonListDataFactory(Activity callerActivity, Collection cacheList) {
        super(callerActivity, cacheList);
    }

    public AbstractJsonListDataFactory(Activity callerActivity) {
        super(callerActivity);
    }

    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        return null;
    }

    public HttpEntity getRequestEntity(String url, int page) {
        return null;
    }

    public IHttpHeaderMaker getHttpHeaderMaker(String url, int page) {
        return null;
    }

    public void onHttpResponse(HttpResponse response, boolean cached) {
    }

    /** Whether a fresh reply may replace the items shown from the cache list. */
    public boolean canReplaceCache() {
        return false;
    }
}
