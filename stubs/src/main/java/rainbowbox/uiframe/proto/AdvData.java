// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.proto;

/** One advertisement: its picture and the url a click opens. */
public class AdvData {
    public String picurl;
    public String url;
}
