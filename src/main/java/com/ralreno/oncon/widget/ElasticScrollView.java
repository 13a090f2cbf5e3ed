/*
 * A pull-to-refresh holder: a scroll view over a header that tells the refresh state, the rows an
 * adapter gives, and a footer (footerView) that offers "more". Pulling down from the top past the
 * threshold and letting go refreshes (OnRefreshListener.onRefresh); a tap on the footer loads the
 * next page (onLoadMore). The owner ends a refresh with onRefreshComplete and offers or withdraws
 * "more" with setNoMore.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class ElasticScrollView extends ScrollView {

    public static final int RELEASE_TO_REFRESH = 0;
    public static final int PULL_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;
    public static final int LOADING = 4;

    /** The header moves half the finger's way. */
    private static final int RATIO = 2;

    public interface OnRefreshListener {
        void onRefresh(View view);

        void onLoadMore(View view);
    }

    public View footerView;
    private final TextView headerView;
    private final LinearLayout rows;
    /**
     * The threshold is 60dp in pixels. At density 2 it is 120 px, and because the header moves by
     * half the finger's travel, the finger must drag 240 px.
     */
    private final int threshold;
    private ListAdapter adapter;
    private OnRefreshListener refreshListener;
    private int state = DONE;
    /**
     * -1 marks a gesture that did not begin with the view scrolled to the top, so it cannot pull
     * the header.
     */
    private float startY = -1;

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.elastic_scrollview, this);
        headerView = findViewById(R.id.elastic_header);
        rows = findViewById(R.id.elastic_rows);
        footerView = findViewById(R.id.elastic_footer);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // The footer is disabled on tap so that repeated taps cannot ask for more than once. It is
        // enabled again only when the owner calls setNoMore.
        footerView.setOnClickListener(v -> {
            footerView.setEnabled(false);
            ((TextView) footerView).setText(R.string.loading);
            if (refreshListener != null) {
                refreshListener.onLoadMore(this);
            }
        });
        setState(DONE);
        setNoMore(true);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The observer rebuilds every row when the adapter's data changes. Each call to setAdapter
        // registers another observer on the adapter it is given.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fillRows();
            }
        });
        fillRows();
    }

    /**
     * All rows are removed and recreated, passing null as the convert view, so no row view is
     * reused.
     */
    private void fillRows() {
        rows.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.addView(adapter.getView(i, null, rows));
        }
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The padding is reset here, so a move must set the pull's padding after calling setState, as
     * dispatchTouchEvent does.
     */
    public void setState(int state) {
        this.state = state;
        headerView.setVisibility(state == DONE ? GONE : VISIBLE);
        headerView.setPadding(0, 0, 0, 0);
        switch (state) {
            case RELEASE_TO_REFRESH:
                headerView.setText(R.string.release_to_refresh);
                break;
            case PULL_TO_REFRESH:
                headerView.setText(R.string.pull_to_refresh);
                break;
            case REFRESHING:
            case LOADING:
                headerView.setText(R.string.loading);
                break;
        }
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    public void setNoMore(boolean noMore) {
        footerView.setVisibility(noMore ? GONE : VISIBLE);
        footerView.setEnabled(true);
        ((TextView) footerView).setText(R.string.more);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is worked out even when startY is -1, but it is used only when startY
                // >= 0. For example, with startY 100 and y 350, pull = 250/2 = 125; at a 120 px
                // threshold that gives RELEASE_TO_REFRESH with a top padding of 125.
                int pull = (int) (ev.getY() - startY) / RATIO;
                if (startY >= 0 && state != REFRESHING && state != LOADING && pull > 0) {
                    setState(pull >= threshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                    headerView.setPadding(0, pull, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like up, so a cancelled gesture past the threshold still
                // refreshes. A pull short of it hides the header again.
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (state == PULL_TO_REFRESH) {
                    setState(DONE);
                }
                startY = -1;
                break;
        }
        // The event always reaches ScrollView as well, so normal scrolling continues during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }
}
