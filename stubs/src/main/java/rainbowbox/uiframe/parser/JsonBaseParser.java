// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.parser;

import android.content.Context;

import com.android.json.stream.JsonObjectReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;

import rainbowbox.uiframe.proto.UniformErrorException;

/** Parses one JSON reply: doParse hands a reader over the body to parseJsonData (on the loader's thread). */
public abstract class JsonBaseParser {
    protected Context mContext;

    public JsonBaseParser(Context context) {
        mContext = context;
    }

    protected abstract boolean parseJsonData(JsonObjectReader reader, String postData, boolean isArrayItem)
            throws UniformErrorException;

    /** A request that got no body (is == null: no connection) is parsed as the reply {"result_code":-1}. */
    public void doParse(String postData, HttpResponse response, InputStream is, String encoding) {
        if (is == null) {
            is = new ByteArrayInputStream("{\"result_code\":-1}".getBytes(StandardCharsets.UTF_8));
        }
        try {
            parseJsonData(new JsonObjectReader(is), postData, false);
        } catch (UniformErrorException e) {
            e.printStackTrace();
        }
    }
}
