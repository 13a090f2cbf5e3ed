/*
 * Shows a themed dialog with an image, a title, body text and two buttons. The two-argument
 * constructor inflates the layout, binds the views and sets it as the content, so the setters can
 * be called as soon as the dialog is built. Each button runs the caller's listener, if one is
 * given, and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class CreateTeamDialog extends Dialog {

    public View rootView;

    public ImageView image;
    public TextView title;
    public TextView content;

    public TextView leftButton;
    public TextView rightButton;
    public View divider;

    /**
     * Uses the CommentDialog style as the default theme.
     */
    public CreateTeamDialog(Context context) {
        this(context, R.style.CommentDialog);
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because setContentView attaches it afterwards.
        rootView = inflater.inflate(R.layout.widget_createteam_popupwindow, null);

        image = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        content = rootView.findViewById(R.id.content);

        leftButton = rootView.findViewById(R.id.leftBtn);
        divider = rootView.findViewById(R.id.btnDivider);
        rightButton = rootView.findViewById(R.id.rightBtn);
    }



    @Override
    public void setTitle(int resId) {
        title.setText(resId);
    }

    /**
     * initViews must run before setContentView, because it is what assigns rootView.
     */
    public CreateTeamDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        this.setContentView(rootView);
        // Makes the root view focusable, including in touch mode.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
    }

    public void setContent(int res) {
        content.setText(res);
    }

    public void setLeftButton(int res, final View.OnClickListener listener) {
        leftButton.setText(res);
        // A null listener is allowed; the click then only dismisses the dialog.
        leftButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * GONE removes the divider from the layout rather than leaving an empty gap.
     */
    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    public void setRightButton(int res, final View.OnClickListener listener) {
        rightButton.setText(res);
        rightButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }
}
