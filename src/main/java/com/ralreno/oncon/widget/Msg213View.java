/*
 * Shows a text message whose content is replaced by later type 213 messages that carry the same
 * contentId, keeping the text current while the view is on screen. While attached it listens on
 * the IM connection, and receiveMessage queues every matching message. A background
 * ReceiveQueueThread takes them one by one; when one has a higher count than the shown message, it
 * copies that text into currentMessage and has the UI-thread handler call refreshText. Detaching
 * unregisters the listener, cancels the thread and drops any queued updates.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.ui.ChatTextHelper;
import com.ralreno.oncon.app.im.util.LinkifySpannableUtils;
import com.ralreno.oncon.app.im.util.TextEscaper;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;

import unnamed.ContentWithCount;
import unnamed.MessageViewFactory;

public class Msg213View extends MsgTextView implements SIXmppReceiveMessageListener {
    private static final int MSG_WHAT_UPDATE = 1;

    public Msg213View(Context context) {
        super(context);
    }

    public Msg213View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Msg213View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Message being shown. setMessage writes it on the UI thread, while ReceiveQueueThread also
     * writes its textContent, so both threads share this object; the thread reads it once per
     * update and writes into the message it compared.
     */
    volatile SIXmppMessage currentMessage = null;
    /**
     * With no comparator, PriorityBlockingQueue orders by natural ordering, so take returns the
     * least queued message by that ordering, not the oldest one; elements must be Comparable or
     * add throws ClassCastException.
     */
    BlockingQueue<SIXmppMessage> messageQueue = new PriorityBlockingQueue<SIXmppMessage>();
    /**
     * This first instance is never started: onAttachedToWindow cancels whatever thread is present
     * and always starts a fresh one.
     */
    ReceiveQueueThread receiveThread = new ReceiveQueueThread();
    /**
     * Bridges the worker thread to the UI thread: a message with what MSG_WHAT_UPDATE redraws from
     * currentMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_UPDATE) {
                refreshText();
            }
        }
    };

    public View bubbleView;

    @Override
    public void setMessage(SIXmppMessage message) {
        currentMessage = message;
        refreshText();
    }

    /**
     * Rebuilds the displayed text from currentMessage. Empty content shows four spaces; otherwise
     * the display text is escaped, then parsed as span markup when SPAN_PATTERN matches or as HTML
     * when it does not, then linkified. For received messages with a bubbleView, the bubble
     * drawable follows useDefaultBackground. Any failure, a null currentMessage included, is
     * logged and leaves the previous text in place.
     */
    private void refreshText() {
        try {
            if (TextUtils.isEmpty(currentMessage.textContent)) {
                setText("    ");
            } else {
                String content = ChatTextHelper.getDisplayText(getContext(), currentMessage).toString();
                content = TextEscaper.escape(content);

                SpannableString spannable;
                final Matcher matcher = ChatTextHelper.SPAN_PATTERN.matcher(content);
                if (matcher.find()) {
                    final Spanned spanned = ChatTextHelper.buildSpanned(getContext(), content, this);
                    spannable = new SpannableString(spanned);
                } else {
                    spannable = new SpannableString(Html.fromHtml(content));
                }
                setText(LinkifySpannableUtils.linkify(getContext(), spannable));
                // LinkMovementMethod is needed so the linkified spans respond to taps.
                setMovementMethod(LinkMovementMethod.getInstance());

                if (currentMessage.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                    if (bubbleView != null) {
                        final ContentWithCount ct = (ContentWithCount) MessageViewFactory.create(currentMessage);
                        if (ct != null) {
                            bubbleView.setBackgroundResource(ct.useDefaultBackground() ? R.drawable.bg_msg_incoming : R.drawable.bg_msg_incoming_n_213);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on every attach and unregistering on detach means a reused view listens only
        // while it is on screen.
        ImCoreManager.getInstance().getConnection().addReceivedMessageListener(this);

        if (receiveThread != null) {
            receiveThread.cancel();
        }
        receiveThread = new ReceiveQueueThread();
        receiveThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(this);
        if (receiveThread != null) {
            receiveThread.cancel();
        }

        if (messageQueue != null) {
            messageQueue.clear();
        }
    }

    @Override
    public void receiveMessage(String from, SIXmppMessage message) {
        // Only type 213 messages with the same contentId as the shown one are queued; whether one
        // is newer is decided later, on the worker thread.
        if (message != null
                && message.contentType == SIXmppMessage.ContentType.Type_213
                && currentMessage != null) {

            final ContentWithCount incomingContent = (ContentWithCount) MessageViewFactory.create(message);
            final ContentWithCount shownContent = (ContentWithCount) MessageViewFactory.create(currentMessage);

            if (incomingContent != null && shownContent != null) {
                if (TextUtils.equals(incomingContent.contentId, shownContent.contentId)) {
                    if (messageQueue != null) {
                        messageQueue.add(message);
                    }
                }
            }
        }
    }

    /**
     * Batch deliveries are ignored; only single messages arriving through receiveMessage can
     * update the view.
     */
    @Override
    public void viewMessage(String from, ArrayList<SIXmppMessage> messages) {

    }

    /**
     * Takes queued updates of the shown message and applies newer texts on the UI thread.
     */
    class ReceiveQueueThread extends Thread {
        /**
         * Set to true by cancel. run leaves its loop only when an InterruptedException is caught
         * while this is true, so an interrupt alone does not end the thread.
         */
        private volatile boolean cancelled = false;

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            // Background priority keeps the waiting and comparing from competing with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                try {
                    try {
                        SIXmppMessage message = messageQueue.take();
                        final ContentWithCount incomingContent = (ContentWithCount) MessageViewFactory.create(message);
                        final SIXmppMessage shown = currentMessage;
                        final ContentWithCount shownContent = (ContentWithCount) MessageViewFactory.create(shown);

                        // Only a strictly higher count is applied: with a shown count of 3, an
                        // incoming 3 is dropped and a 4 is accepted, so duplicates and older
                        // updates are discarded.
                        if (TextUtils.equals(incomingContent.contentId, shownContent.contentId)
                                && incomingContent.count > shownContent.count) {
                            shown.textContent = message.textContent;
                            messageHandler.sendEmptyMessage(MSG_WHAT_UPDATE);
                            // The pause after each applied update limits redraws to about ten per
                            // second.
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        if (cancelled) break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

}
