/*
 * Toasts placed where the caller asks (gravity and offsets).
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static Toast makeText(Context context, String text, int gravity, int xOffset, int yOffset, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        return toast;
    }
}
