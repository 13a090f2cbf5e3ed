/*
 * Hides a view so it also gives up its layout space.
 */
package unnamed;

import android.view.View;

public class ViewUtil {

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
