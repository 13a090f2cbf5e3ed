/*
 * Polls the backend for the account's events: after the first delay, once a minute until stopped.
 * It asks for the events after the last one it got, and hands each new batch to the listener.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollThread extends Thread {

    /**
     * Milliseconds between polls. It is static and read before each sleep, so a change applies to
     * every poll thread from its next sleep.
     */
    public static long interval = 60000;

    public interface Listener {
        void onEvents(JSONArray events);
    }

    private final Listener listener;
    private final long delay;
    private volatile boolean stopped;
    /**
     * The position in the backend's event stream. It starts at 0, is taken from each successful
     * reply, and is kept when a reply has no index.
     */
    private int index;

    public PollThread(Listener listener, long delayMs) {
        super("PollThread");
        this.listener = listener;
        this.delay = delayMs;
    }

    /**
     * Takes effect only at the loop check or before events are delivered. A sleeping thread waits
     * out its sleep unless it is also interrupted.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the first delay or any later sleep ends the thread through the
            // catch.
            Thread.sleep(delay);
            while (!stopped) {
                poll();
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            Log.debug("PollThread stopped");
        }
    }

    private void poll() {
        ServiceBase service = new ServiceBase(MyApplication.getInstance());
        try {
            JSONObject obj = service.createRequest("1.0", "poll");
            obj.put("account", AccountInfo.getInstance().getAccount());
            obj.put("index", index);
            ApiResult res = service.request("poll", "poll", "1.0", obj);
            if (res.isSuccess()) {
                JSONObject reply = (JSONObject) res.getData();
                index = reply.optInt("index", index);
                JSONArray events = reply.optJSONArray("events");
                // Stopped is checked again so that a batch fetched after stopping is not
                // delivered. The listener runs on this poll thread.
                if (events != null && events.length() > 0 && listener != null && !stopped) {
                    listener.onEvents(events);
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the loop goes on, and the next poll sends the old index.
            Log.error(e);
        }
    }
}
