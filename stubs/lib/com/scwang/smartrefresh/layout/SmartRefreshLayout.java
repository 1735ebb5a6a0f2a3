/*
 * Stand-in for the SmartRefreshLayout library 1.x (com.scwang.smartrefresh.layout, not served by
 * any registry): a FrameLayout that refreshes on a downward pull or on autoRefresh(), written only
 * from how this app calls it. It draws no header or footer; while pulled, the content follows the
 * finger (at half speed) and springs back on release. There is no load-more gesture.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    /** Pull distance (content offset, px) that starts a refresh on release. */
    private final float triggerOffset;

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean loading;            // no load-more gesture here, so only cleared
    private boolean noMoreData;
    private boolean enableAutoLoadMore = true;
    private boolean disableContentWhenLoading;

    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerOffset = 64 * context.getResources().getDisplayMetrics().density;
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
     * posted to it). If a refresh is already running, the listener is asked again.
     *
     * @return true if a new refresh began, false if one was already running
     */
    @Override
    public boolean autoRefresh() {
        boolean wasIdle = !refreshing;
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
        return wasIdle;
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
        loading = false;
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

    // ---- pull gesture -------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableContentWhenLoading && loading) {
            return true; // content gets no touches while loading
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disableContentWhenLoading && loading) {
            return true;
        }
        if (!dragging) {
            // Touches on empty space: start tracking so a pull there can refresh too.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                return true;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                    && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                dragging = true;
                downY = ev.getY();
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setContentOffset(Math.max(0f, (ev.getY() - downY) / 2f));
                break;
            case MotionEvent.ACTION_UP:
                boolean pulledFarEnough = (ev.getY() - downY) / 2f >= triggerOffset;
                dragging = false;
                springBack();
                if (pulledFarEnough && !refreshing) {
                    autoRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                springBack();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void springBack() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().translationY(0f).setDuration(200).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
