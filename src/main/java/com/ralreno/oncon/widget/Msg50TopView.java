/*
 * Renders a card message as a bubble with a title, an icon, a vertical list of content lines and a
 * single row of buttons. setMessage styles the bubble by direction and hands this view to the
 * MessageViewFactory object for the message. setContents and setButtons supply their lists as
 * String arrays, where index 0 is the text and index 1 is an icon URL or a link target. Buttons
 * sit in a grid with one column per button, and a tap opens the button's target through
 * ChatLinkOpener.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ChatLinkOpener;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContentFormatter;
import unnamed.MessageViewFactory;

public class Msg50TopView extends LinearLayout implements MessageView {
    public LinearLayout outerLayout;
    public LinearLayout contentLayout;
    public ImageView imageView;
    public TextView titleView;
    public RecyclerView contentsList;
    public RecyclerView buttonsList;

    /**
     * Both adapters are replaced with new instances on every setContents or setButtons call.
     */
    private RecyclerView.Adapter contentsAdapter;
    private RecyclerView.Adapter buttonsAdapter;
    private View buttonDivider;

    /**
     * Padding of contentLayout as inflated; setMessage reapplies it, swapping left and right for
     * sent messages, so repeated binds never build on an earlier swap.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    public Msg50TopView(Context context) {
        super(context);
        init();
    }

    public Msg50TopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Msg50TopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Msg50TopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.message_50_top, this);

        imageView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        contentsList = findViewById(R.id.contents);
        // Contents use a plain vertical list; the buttons get their layout manager in setButtons,
        // because its column count depends on how many buttons are shown.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL ,false);
        contentsList.setLayoutManager(manager);
        buttonDivider = findViewById(R.id.button_divider);
        buttonsList = findViewById(R.id.buttons);
        contentLayout = findViewById(R.id.content);

        // Bubble width is fixed at three quarters of the screen with no upper cap, for example 810
        // pixels on a 1080-pixel screen.
        int width = BaseActivity.screenWidth * 3 / 4;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = width;

        paddingLeft = contentLayout.getPaddingLeft();
        paddingRight = contentLayout.getPaddingRight();
        paddingTop = contentLayout.getPaddingTop();
        paddingBottom = contentLayout.getPaddingBottom();
    }

    /**
     * Drops buttons whose target is showRemindChoose or close, ignoring case, and shows the rest
     * side by side; three buttons with one close among them leave a two-column grid. When none
     * remain, the list and its divider are hidden. Every array needs at least two elements.
     */
    public void setButtons(List<String[]> buttons) {
        List<String[]> list = new ArrayList<>();
        for (String[] button : buttons) {
            if ("showRemindChoose".equalsIgnoreCase(button[1])) {
                continue;
            } else if ("close".equalsIgnoreCase(button[1])) {
                continue;
            }
            list.add(button);
        }
        if (list.size() == 0) {
            buttonsList.setVisibility(GONE);
            buttonDivider.setVisibility(GONE);
        } else {
            buttonsList.setVisibility(VISIBLE);
            buttonDivider.setVisibility(VISIBLE);
            buttonsAdapter = new ButtonAdapter(getContext(), list);
            buttonsList.setAdapter(buttonsAdapter);
            // One column per button puts all buttons on a single row; GridLayoutManager rejects a
            // span count below 1, which the empty check above rules out.
            GridLayoutManager manager = new GridLayoutManager(getContext(), list.size());
            buttonsList.setLayoutManager(manager);
        }
    }

    /**
     * A null list shows no lines, because getItemCount returns 0 for null items.
     */
    public void setContents(List<String[]> titles) {
        contentsAdapter = new ContentAdapter(getContext(), titles);
        contentsList.setAdapter(contentsAdapter);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Sent and received messages use different bubble drawables, and for sent ones the left
        // and right padding are swapped.
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
            contentLayout.setPadding(paddingRight, paddingTop, paddingLeft, paddingBottom);
        } else {
            contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
            contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        MessageViewFactory.create(message).bindView(this);
    }

    /**
     * Applies the sent-message padding order whatever background is given.
     */
    public void setbg(int resid) {
        contentLayout.setBackgroundResource(resid);
        contentLayout.setPadding(paddingRight, paddingTop, paddingLeft, paddingBottom);
    }


    /**
     * Each item is an array with the text at index 0 and an icon URL at index 1.
     */
    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentHolder> {
        private Context context;
        private LayoutInflater inflater;

        private List<String[]> items;

        public ContentAdapter(Context context, List<String[]> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ContentHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContentHolder(inflater.inflate(R.layout.message_50_top_contents_item, parent, false));
        }

        class ContentHolder extends RecyclerView.ViewHolder {

            String[] item;
            ImageView iconView;
            TextView textView;

            public ContentHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.image);
                textView = itemView.findViewById(R.id.content);
            }

            public void bind(String[] item) {
                this.item = item;

                // Visibility is set on every bind because holders are reused, and an earlier bind
                // may have shown or hidden the icon.
                if (TextUtils.isEmpty((item[1]))) {
                    iconView.setVisibility(GONE);
                } else {
                    iconView.setVisibility(VISIBLE);

                    // Loading through the application instance means the request is not tied to
                    // the lifecycle of this view's activity.
                    Glide.with(MyApplication.getInstance()).load(item[1]).into(iconView);
                }

                textView.setText(ContentFormatter.format(StringUtil.repNull(item[0])));
            }
        }
    }

    /**
     * Each item is an array with the label at index 0 and the link target at index 1.
     */
    class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonHolder> {
        private Context context;
        private LayoutInflater inflater;

        private List<String[]> items;

        public ButtonAdapter(Context context, List<String[]> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ButtonHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @NonNull
        @Override
        public ButtonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ButtonHolder(inflater.inflate(R.layout.message_50_top_buttons_item, parent, false));
        }

        class ButtonHolder extends RecyclerView.ViewHolder {

            String[] item;
            TextView labelView;
            View dividerView;

            public ButtonHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.content);
                dividerView = itemView.findViewById(R.id.divider);
                // The listener is set once per holder and reads the item field, which bind
                // replaces, so a reused holder opens the target of the item it currently shows.
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Repeats the filter from setButtons so those targets can never open;
                            // any failure while opening is logged instead of ending the tap
                            // handling.
                            if (!"showRemindChoose".equalsIgnoreCase(item[1])
                                    && !"close".equalsIgnoreCase(item[1])) {
                                new ChatLinkOpener(getContext()).open(item[1], item[0], true);
                            }
                        } catch (Throwable t) {
                            Log.error(t);
                        }
                    }
                });
            }

            public void bind(String[] item, int position) {
                // The first button has no divider before it; INVISIBLE rather than GONE keeps the
                // divider's space, so the first label gets the same layout as the others.
                if (position == 0) {
                    dividerView.setVisibility(INVISIBLE);
                } else {
                    dividerView.setVisibility(VISIBLE);
                }

                this.item = item;
                labelView.setText(StringUtil.repNull(item[0]));
            }
        }
    }
}
