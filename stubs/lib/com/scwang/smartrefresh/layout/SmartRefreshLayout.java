/*
 * Stand-in for the SmartRefreshLayout library 1.x (com.scwang.smartrefresh.layout, not served by
 * any registry): a FrameLayout that refreshes on autoRefresh(), written only from how this app
 * calls it. It draws no header or footer and has no pull or load-more gesture.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean noMoreData;
    private boolean enableAutoLoadMore = true;
    private boolean disableContentWhenLoading;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    /**
     * Enters the refreshing state and calls the listener (at once on the main thread, otherwise
     * posted to it). While a refresh is running (until finishRefresh), it does nothing.
     *
     * @return true if a new refresh began, false if one was already running
     */
    @Override
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyRefresh();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyRefresh();
                }
            });
        }
        return true;
    }

    /** Leaves the refreshing state after {@code delayed} ms. No header, so success is not shown. */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        };
        if (delayed > 0) {
            handler.postDelayed(finish, delayed);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            handler.post(finish);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
