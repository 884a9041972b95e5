// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    // A cached pool: a queued task may never return (one loops a Looper), so no single shared thread.
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void queueWork(Runnable work) {
        POOL.execute(work);
    }
}
