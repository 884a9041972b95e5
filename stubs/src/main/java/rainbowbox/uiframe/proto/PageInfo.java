// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.proto;

public class PageInfo {
    public int curPage;
    public int totalPage;
}
