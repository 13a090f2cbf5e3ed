/*
 * A notification message (TYPE_POPUP) that pops its body up on the screen as it arrives.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;

public class PopupContent extends EmailNotificationContent {

    private static final long serialVersionUID = 1L;

    public void handlePopup() {
        final String body = getBody();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        // Messages arrive off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(), body, Toast.LENGTH_LONG).show();
            }
        });
    }
}
