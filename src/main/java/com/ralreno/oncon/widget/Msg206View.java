/*
 * Renders a card message as a bubble with a title, an optional icon and a grid of rows built in
 * code from template rows and cells, and lets the card or single cells open a link or run an
 * action. setMessage stores the bound message, styles the bubble by direction and hands this view
 * to the object MessageViewFactory builds for that message. Action results arrive on a callback
 * and are posted through messageHandler. The handler rebinds only if the result has the same id as
 * the message still bound, so a view reused for another message keeps what it shows.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageView;
import com.ralreno.oncon.glide.GlideImageLoader;

import java.util.List;

import unnamed.MessageActionCallbacks;
import unnamed.MessageTemplate;
import unnamed.MessageViewFactory;

public class Msg206View extends LinearLayout implements MessageView {
    /**
     * The only message code messageHandler acts on; such a message carries the updated
     * SIXmppMessage in obj.
     */
    private static final int MSG_WHAT_UPDATE = 1;

    public LinearLayout outerLayout;
    public LinearLayout contentLayout;
    public LinearLayout contentsLayout;
    public ImageView imageView;
    public TextView titleView;

    /**
     * Padding of contentLayout as inflated from the layout, captured once in init. setMessage
     * reapplies it from these values, with left and right swapped for sent messages, so repeated
     * binds never build on an earlier swap.
     */
    private int contentPaddingLeft;
    private int contentPaddingRight;
    private int contentPaddingTop;
    private int contentPaddingBottom;

    /**
     * Dimensions read once in init. maxWidth caps the bubble width, the row and cell values space
     * the rows built by setContents, and the WithBorder values apply when a cell or its text has a
     * border.
     */
    private int maxWidth;
    private int rowMarginTop;
    private int cellMarginLeft;
    private int rowPaddingTop;
    private int rowPaddingBottom;
    private int rowPaddingTopButton;
    private int rowPaddingBottomButton;
    private int rowPaddingLeftWithBorder;
    private int rowPaddingRightWithBorder;
    private int cellPaddingLeftWithBorder;
    private int cellPaddingRightWithBorder;
    private int cellPaddingTopWithBorder;
    private int cellPaddingBottomWithBorder;

    /**
     * Message last passed to setMessage; messageHandler compares ids against it to drop results
     * that belong to a different message.
     */
    private SIXmppMessage boundMessage;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, normally the UI
     * thread, so results from performAction callbacks are applied there before any view is
     * touched.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_UPDATE) {
                final SIXmppMessage message = (SIXmppMessage)msg.obj;
                // Ignores the update if nothing is bound or the view now shows a different message
                // id; TextUtils.equals also counts two null ids as equal.
                if (boundMessage != null && message != null && TextUtils.equals(boundMessage.id, message.id)) {
                    setMessage(message);
                }
            }
        }
    };

    public Msg206View(Context context) {
        super(context);
        init();
    }

    public Msg206View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Msg206View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Msg206View(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this view itself, so the findViewById calls below find children of the
        // inflated layout.
        inflater.inflate(R.layout.message_206, this);

        imageView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        contentsLayout = findViewById(R.id.contents);
        contentLayout = findViewById(R.id.content);
        maxWidth = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_max_width);
        // Bubble width is three quarters of the screen, capped at maxWidth: a screenWidth of 1080
        // gives 1080*3/4 = 810, and with a maxWidth of 700 the width becomes 700. Multiplying
        // before dividing keeps integer precision, and the existing layout params are edited in
        // place.
        int width = BaseActivity.screenWidth * 3 / 4;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.width = width > maxWidth ? maxWidth : width;

        contentPaddingLeft = contentLayout.getPaddingLeft();
        contentPaddingRight = contentLayout.getPaddingRight();
        contentPaddingTop = contentLayout.getPaddingTop();
        contentPaddingBottom = contentLayout.getPaddingBottom();

        rowMarginTop = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_margin_top);
        cellMarginLeft = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_margin_left);
        rowPaddingTop = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_top);
        rowPaddingBottom = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_bottom);
        rowPaddingTopButton = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_top_button);
        rowPaddingBottomButton = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_bottom_button);

        rowPaddingLeftWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_left_with_border);
        rowPaddingRightWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_row_padding_right_with_border);
        cellPaddingLeftWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_left_with_border);
        cellPaddingRightWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_right_with_border);
        cellPaddingTopWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_top_with_border);
        cellPaddingBottomWithBorder = getResources().getDimensionPixelSize(R.dimen.app_im_msg_206_content_cell_padding_bottom_with_border);
    }

    /**
     * Fills the bubble from a card: title text and color, an icon only when an icon URL is
     * present, the rows through setContents, then a click handler. A link takes precedence over an
     * action, and a card with neither, or with an action that is neither request nor update, gets
     * no new listener here, and a tap on it does nothing.
     */
    public void setCard(final MessageTemplate.CardTemplate card) {
        titleView.setText(card.title);
        titleView.setTextColor(card.titleColor);

        if (TextUtils.isEmpty(card.iconUrl)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            GlideImageLoader.load(card.iconUrl, "", R.drawable.app_im_message_206_icon, imageView);
        }

        setContents(card.rows);

        // Drops the card an earlier bind tagged, which the listeners below read on a tap.
        setTag(R.id.tag_data, null);
        if (card.hasLink()) {
            // The card is stored as a view tag and read back inside the listener rather than
            // captured, so a click acts on whatever card is tagged at click time.
            setTag(R.id.tag_data, card);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Object obj = view.getTag(R.id.tag_data);
                    if (obj instanceof MessageTemplate.CardTemplate) {
                        ((MessageTemplate.CardTemplate) obj).openLink(getContext());
                    }
                }
            });
        } else {
            if (card.hasAction()) {
                if (card.isRequestAction() || card.isUpdateAction()) {
                    setTag(R.id.tag_data, card);
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Object obj = view.getTag(R.id.tag_data);
                            if (obj instanceof MessageTemplate.CardTemplate) {
                                ((MessageTemplate.CardTemplate) obj).performAction(getContext(), new MessageActionCallbacks.ResultCallback() {
                                    @Override
                                    public void onResult(SIXmppMessage ret) {
                                        if (ret != null) {
                                            // A non-null result is posted rather than applied
                                            // here, so setMessage runs on the handler's thread and
                                            // only if the same message is still bound; a null
                                            // result changes nothing.
                                            messageHandler.obtainMessage(MSG_WHAT_UPDATE, ret).sendToTarget();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds all content rows from scratch on each call, skipping rows with no cells or failing
     * isValid. Each cell becomes a LinearLayout holding a text, image or button view. rows must
     * not be null; an empty list just leaves the contents area empty.
     */
    public void setContents(List<MessageTemplate.RowTemplate> rows) {
        contentsLayout.removeAllViews();

        if (rows.size() > 0) {
            int rowIndex = 0;
            for (MessageTemplate.RowTemplate row : rows) {
                if (row.cells.size() > 0 && row.isValid()) {
                    final LinearLayout rowLayout = new LinearLayout(getContext());

                    LinearLayout.LayoutParams rowParams = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    // rowIndex counts the rows shown, so only rows after the first one shown get a
                    // top margin, whatever rows were skipped before it.
                    if (rowIndex > 0) {
                        rowParams.topMargin = rowMarginTop;
                    }

                    int cellIndex = 0;
                    for (MessageTemplate.CellTemplate cell : row.cells) {
                        LayoutParams cellParams;
                        final LinearLayout cellLayout = new LinearLayout(getContext());

                        // A positive weight shares the row width by weight through width 0 plus
                        // weight; otherwise the last cell fills what is left and earlier cells
                        // wrap their content. Two cells weighted 1 and 2 split the free width one
                        // third to two thirds; three unweighted cells give two wrapping cells and
                        // a third taking the rest.
                        if (cell.weight > 0) {
                            cellParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, cell.weight);
                        } else {
                            if (cellIndex == row.cells.size() - 1) {
                                cellParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                cellParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                        }
                        // Every cell except the first gets cellMarginLeft as the gap from its left
                        // neighbour.
                        if (cellIndex != 0) {
                            cellParams.leftMargin = cellMarginLeft;
                        }
                        cellLayout.setGravity(cell.gravity);

                        // A single colored or bordered cell gets the button paddings too
                        boolean isButton = TextUtils.equals("button", cell.type) ||
                                (row.cells.size() == 1 &&
                                        (cell.borderColor != -1
                                                || cell.backgroundColor != -1));
                        // -1 marks an unset color in all these checks; borders, fills and text
                        // backgrounds are drawn only when a color differs from it.
                        boolean isBorder = cell.borderColor != -1;
                        // Button-like cells use the button paddings vertically; horizontal padding
                        // is added only when the cell has a border. A lone cell with only a
                        // background color counts as a button, so it gets rowPaddingTopButton and
                        // rowPaddingBottomButton but 0 left and right.
                        final int paddingTop = isButton ? rowPaddingTopButton : rowPaddingTop;
                        final int paddingBottom = isButton ? rowPaddingBottomButton : rowPaddingBottom;
                        final int paddingLeft = isBorder ? rowPaddingLeftWithBorder : 0;
                        final int paddingRight = isBorder ? rowPaddingRightWithBorder : 0;
                        // A bordered cell gets a rounded outline with a stroke of the dp1
                        // dimension and a radius of the dp4 dimension, filled only when a
                        // background color is also set. A cell with only a background gets a
                        // filled shape with the dp3 radius.
                        if (cell.borderColor != -1) {
                            final GradientDrawable gb = new GradientDrawable();
                            gb.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp4));
                            gb.setStroke(getResources().getDimensionPixelSize(R.dimen.dp1), cell.borderColor);
                            if (cell.backgroundColor != -1) {
                                gb.setColor(cell.backgroundColor);
                            }
                            cellLayout.setBackground(gb);
                        } else if (cell.backgroundColor != -1) {
                            final GradientDrawable gb = new GradientDrawable();
                            gb.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp3));
                            gb.setColor(cell.backgroundColor);
                            cellLayout.setBackground(gb);
                        }
                        cellLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        // The cell is added to the row before its child is created, so a cell
                        // whose type is not text, image or button stays in the row as an empty,
                        // styled container.
                        rowLayout.addView(cellLayout, cellParams);
                        View view = null;

                        // An empty or missing type is treated as text.
                        if (TextUtils.isEmpty(cell.type) || "text".equals(cell.type)) {
                            final TextView cellView = new TextView(getContext());
                            view = cellView;

                            cellView.setTextColor(cell.textColor);
                            // A text border gives the TextView its own outlined background and the
                            // WithBorder paddings; a text background alone is a flat color with
                            // the default padding.
                            if (cell.textBorderColor != -1) {
                                final GradientDrawable gb = new GradientDrawable();
                                gb.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp4));
                                gb.setStroke(getResources().getDimensionPixelSize(R.dimen.dp1), cell.textBorderColor);
                                if (cell.textBackgroundColor != -1) {
                                    gb.setColor(cell.textBackgroundColor);
                                }
                                cellView.setBackground(gb);
                                cellView.setPadding(cellPaddingLeftWithBorder, cellPaddingTopWithBorder, cellPaddingRightWithBorder, cellPaddingBottomWithBorder);
                            } else if (cell.textBackgroundColor != -1) {
                                cellView.setBackgroundColor(cell.textBackgroundColor);
                            }
                            // Text cells use a fixed 12 dip size and buttons 14 dip; DIP units
                            // ignore the user's font scale setting.
                            cellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            cellView.setText(cell.content);
                            cellLayout.addView(cellView);
                        } else if ("image".equals(cell.type)) {
                            final ImageView cellView = new ImageView(getContext());
                            view = cellView;

                            cellView.setBackgroundColor(cell.backgroundColor);
                            // For image cells, content holds the image URL passed to the loader.
                            GlideImageLoader.load(cell.content, "", R.drawable.default_image, cellView);
                            cellLayout.addView(cellView);
                        } else if ("button".equals(cell.type)) {
                            final TextView cellView = new TextView(getContext());
                            view = cellView;

                            cellView.setGravity(Gravity.CENTER);
                            cellView.setTextColor(cell.textColor);
                            cellView.setBackgroundColor(cell.backgroundColor);
                            cellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            cellView.setText(cell.content);
                            // Button text is centred both inside its TextView and inside the cell,
                            // overriding the cell.gravity applied earlier.
                            cellLayout.setGravity(Gravity.CENTER);
                            cellLayout.addView(cellView);
                        }

                        // Clicks attach to the cell container, not the child view, so the padding
                        // around the content is clickable too. As with the card, a link wins over
                        // an action, and only request or update actions get a listener.
                        if (view != null) {
                            if (cell.hasLink()) {
                                cellLayout.setTag(R.id.tag_data, cell);
                                cellLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final Object obj = view.getTag(R.id.tag_data);
                                        if (obj instanceof MessageTemplate.CellTemplate) {
                                            ((MessageTemplate.CellTemplate) obj).openLink(getContext());
                                        }
                                    }
                                });
                            } else {
                                if (cell.hasAction()) {
                                    if (cell.isRequestAction() || cell.isUpdateAction()) {
                                        cellLayout.setTag(R.id.tag_data, cell);
                                        cellLayout.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final Object obj = view.getTag(R.id.tag_data);
                                                if (obj instanceof MessageTemplate.CellTemplate) {
                                                    ((MessageTemplate.CellTemplate) obj).performAction(getContext(), new MessageActionCallbacks.ResultCallback() {
                                                        @Override
                                                        public void onResult(SIXmppMessage ret) {
                                                            if (ret != null) {
                                                                // Same path as the card action: the result is
                                                                // posted, and the whole view is rebuilt only if its
                                                                // id still matches the bound message.
                                                                messageHandler.obtainMessage(MSG_WHAT_UPDATE, ret).sendToTarget();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        cellIndex += 1;
                    }

                    contentsLayout.addView(rowLayout, rowParams);
                    rowIndex += 1;
                }
            }
        }
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        boundMessage = message;

        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            contentLayout.setBackgroundResource(R.drawable.app_im_msg_206_bg);
            contentLayout.setPadding(contentPaddingRight, contentPaddingTop, contentPaddingLeft, contentPaddingBottom);
        } else {
            contentLayout.setBackgroundResource(R.drawable.app_im_msg_206_bg);
            contentLayout.setPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom);
        }

        MessageViewFactory.create(message).bindView(this);
    }

    /**
     * Sets any bubble background and always applies the sent-message padding order, left and right
     * swapped, whatever the message direction.
     */
    public void setbg(int resid) {
        contentLayout.setBackgroundResource(resid);
        contentLayout.setPadding(contentPaddingRight, contentPaddingTop, contentPaddingLeft, contentPaddingBottom);
    }
}
