// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.loader.dataloader;

import org.apache.http.Header;

/** Makes the request headers for one request to the given url. */
public interface IHttpHeaderMaker {
    Header[] makeHttpHeaders(String url);
}
