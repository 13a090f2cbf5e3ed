/*
 * The app's system log: each live event is appended, with its time, to files/logs/system/live.log,
 * where a log upload finds it.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;

public class SystemLogger {

    private static final SystemLogger instance = new SystemLogger();

    public static SystemLogger getInstance() {
        return instance;
    }

    public synchronized void handleLiveMessage(HashMap<String, String> data) {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "logs/system");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (Writer out = new FileWriter(new File(dir, "live.log"), true)) {
            out.write(new Date() + " live " + data + "\n");
        } catch (IOException e) {
            Log.error(e);
        }
    }
}
