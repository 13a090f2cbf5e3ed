/*
 * Runs a PersonRequest off the main thread and hands its result to the callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PersonQueryTask {

    private final Context context;
    private final PersonRequest.RequestCallback callback;

    public PersonQueryTask(Context context, PersonRequest.RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call starts a new thread, and the request blocks there. The result, success or failure,
     * is posted to the main looper so the callback can touch views. Calls are neither cancelled
     * nor ordered, so overlapping queries may finish in any order.
     */
    public void query(final String appId) {
        // Built on the calling thread but bound to the main looper, so query may be called from
        // any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final ApiResult result = new PersonRequest(context).query(appId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.finish(result);
                    }
                });
            }
        }.start();
    }
}
