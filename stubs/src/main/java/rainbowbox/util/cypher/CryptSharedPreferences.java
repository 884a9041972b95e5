// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.util.cypher;

import android.content.Context;
import android.content.SharedPreferences;

public class CryptSharedPreferences {
    /** The app's default preferences (stored in plain form here). */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
