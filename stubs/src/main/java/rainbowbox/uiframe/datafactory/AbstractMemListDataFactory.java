// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.uiframe.datafactory;

import android.app.Activity;

import java.util.Collection;

/** A factory whose items come from readItems() alone, with no request. */
public abstract class AbstractMemListDataFactory extends AbstractListDataFactory {
    public AbstractMemListDataFactory(Activity callerActivity, Collection cacheList) {
        super(callerActivity, cacheList);
    }
}
