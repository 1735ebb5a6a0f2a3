/*
 * Stand-in for the shizhefei "Indicator" library (com.shizhefei.view.indicator, not served by any
 * registry): a horizontally scrolling row of tabs with a bar at the selected one. Written only
 * from how this app calls it.
 */
package com.shizhefei.view.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Shows the adapter's tab views side by side in a LinearLayout inside this HorizontalScrollView.
 * The selected tab gets the scroll bar drawn behind it, is marked selected (View.setSelected),
 * has the transition applied with percent 1 (others 0), and is scrolled into the middle of the
 * view where possible. A tap on a tab goes to the item-click listener first; unless that returns
 * true, the tab is then selected with animation.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private static final long ANIM_DURATION_MS = 250;

    private final TabStrip strip;
    private IndicatorAdapter adapter;
    private ScrollBar scrollBar;
    private OnTransitionListener transitionListener;
    private OnIndicatorItemClickListener itemClickListener;

    private int current;
    /** Tab the selection is animating away from, or -1. */
    private int previous = -1;
    /** Progress of the selection animation, 0..1 (1 when not animating). */
    private float progress = 1f;
    private ValueAnimator animator;
    private boolean scrollPending;
    private boolean scrollPendingSmooth;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setGravity(Gravity.CENTER_VERTICAL);
        addView(strip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        stopAnimation();
        this.adapter = adapter;
        strip.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, null, strip);
            if (tab == null) {
                tab = new View(getContext()); // keeps later tabs at their positions
            }
            if (tab.getLayoutParams() == null) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean handled = itemClickListener != null
                            && itemClickListener.onItemClick(v, position);
                    if (!handled) {
                        setCurrentItem(position, true);
                    }
                }
            });
            strip.addView(tab);
        }
        if (current < 0 || current >= count) {
            current = 0;
        }
        applySelection();
        requestScrollToCurrent(false);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = strip.getChildCount();
        if (adapter != null && (item < 0 || item >= count)) {
            return;
        }
        stopAnimation();
        int old = current;
        current = item;
        boolean laidOut = strip.getWidth() > 0 && !strip.isLayoutRequested();
        if (anim && laidOut && old != item && old >= 0 && old < count) {
            previous = old;
            progress = 0f;
            applySelection();
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(ANIM_DURATION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    applySelection();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animator = null;
                    previous = -1;
                    progress = 1f;
                    applySelection();
                }
            });
            animator.start();
        } else {
            applySelection();
        }
        requestScrollToCurrent(anim);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        strip.invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
        applySelection();
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Ends a running selection animation at its end state. */
    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel(); // onAnimationEnd resets previous/progress
        }
        previous = -1;
        progress = 1f;
    }

    /** Marks the selected tab, runs the transition on every tab and redraws the bar. */
    private void applySelection() {
        int count = strip.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = strip.getChildAt(i);
            float percent;
            if (i == current) {
                percent = previous >= 0 ? progress : 1f;
            } else if (i == previous) {
                percent = 1f - progress;
            } else {
                percent = 0f;
            }
            tab.setSelected(i == current);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, percent);
            }
        }
        strip.invalidate();
    }

    private void requestScrollToCurrent(boolean smooth) {
        if (strip.getWidth() > 0 && !isLayoutRequested() && !strip.isLayoutRequested()) {
            scrollToCurrent(smooth);
        } else {
            scrollPending = true;
            scrollPendingSmooth = smooth;
        }
    }

    /** Scrolls so the selected tab is centred, as far as the row allows. */
    private void scrollToCurrent(boolean smooth) {
        if (current < 0 || current >= strip.getChildCount()) {
            return;
        }
        View tab = strip.getChildAt(current);
        int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
        int max = Math.max(0, strip.getWidth() - getWidth());
        x = Math.max(0, Math.min(x, max));
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollToCurrent(scrollPendingSmooth);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /** Bar bounds for tab {@code index}, in the strip's coordinates. */
    private void barBounds(int index, Rect out) {
        View tab = strip.getChildAt(index);
        int w = scrollBar.getWidth(tab.getWidth());
        int h = scrollBar.getHeight(tab.getHeight());
        // The only gravity, CENTENT_BACKGROUND, centres the bar on the tab (drawn behind it).
        int left = tab.getLeft() + (tab.getWidth() - w) / 2;
        int top = tab.getTop() + (tab.getHeight() - h) / 2;
        out.set(left, top, left + w, top + h);
    }

    /** The tab row; draws the scroll bar before (behind) the tabs. */
    private class TabStrip extends LinearLayout {
        private final Rect from = new Rect();
        private final Rect to = new Rect();

        TabStrip(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int count = getChildCount();
            if (scrollBar != null && current >= 0 && current < count) {
                barBounds(current, to);
                if (previous >= 0 && previous < count && progress < 1f) {
                    barBounds(previous, from);
                    to.set(lerp(from.left, to.left), lerp(from.top, to.top),
                            lerp(from.right, to.right), lerp(from.bottom, to.bottom));
                }
                scrollBar.draw(canvas, to);
            }
            super.dispatchDraw(canvas);
        }

        private int lerp(int a, int b) {
            return Math.round(a + (b - a) * progress);
        }
    }
}
