/*
 * Shows CreateTeamDialog on a bare activity with an image, title, content and two buttons. It then
 * checks the bound views, and that each button runs its own listener and closes the dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamDialogTest {

    @Test
    public void showsImageTitleAndContentAndEitherButtonRunsItsListenerAndDismisses() {
        CreateTeamDialog dialog = new CreateTeamDialog(Robolectric.buildActivity(Activity.class).setup().get());
        List<Integer> clicked = new ArrayList<>();
        dialog.setImage(R.drawable.logo);
        dialog.setTitle(R.string.app_name);
        dialog.setContent(R.string.help_text);
        // Both listeners record the clicked view's id, so the list shows which button fired and in
        // what order.
        dialog.setLeftButton(R.string.cancel, v -> clicked.add(v.getId()));
        dialog.setRightButton(R.string.submit, v -> clicked.add(v.getId()));
        dialog.show();
        assertEquals(R.drawable.logo, shadowOf(dialog.image.getDrawable()).getCreatedFromResId());
        // The title and content assertions compare the resolved string resources, not the ids.
        assertEquals("企业通讯", dialog.title.getText().toString());
        assertEquals("使用中遇到问题，请联系您所在企业的管理员。", dialog.content.getText().toString());
        // With both buttons set, the divider between them is visible.
        assertEquals(View.VISIBLE, dialog.divider.getVisibility());

        dialog.leftButton.performClick();
        assertFalse(dialog.isShowing());
        // Shown again, since the left tap dismissed it.
        dialog.show();
        dialog.rightButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(R.id.leftBtn, R.id.rightBtn), clicked);
    }
}
