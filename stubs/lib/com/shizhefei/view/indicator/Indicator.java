/*
 * Stand-in for the shizhefei "Indicator" library (com.shizhefei.view.indicator, not served by any
 * registry): the tab-indicator interface and its nested callback types, holding only what this
 * app uses.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/** A row of tabs with one selected tab. */
public interface Indicator {

    /** Supplies the tabs, replacing any earlier ones. */
    void setAdapter(IndicatorAdapter adapter);

    /** Selects tab {@code item}; {@code anim} slides the bar and blends the colours. */
    void setCurrentItem(int item, boolean anim);

    /** The bar drawn at the selected tab; null for none. */
    void setScrollBar(ScrollBar scrollBar);

    /** Restyles the tabs as the selection moves; null for none. */
    void setOnTransitionListener(OnTransitionListener listener);

    /** Told about taps on tabs. */
    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);

    /** Supplies the tab views. */
    interface IndicatorAdapter {
        int getCount();

        /**
         * The view for tab {@code position}. {@code convertView} is an older view that may be
         * reused, or null; {@code parent} is the row the tab goes into. A null result leaves an
         * empty slot.
         */
        View getView(int position, View convertView, ViewGroup parent);
    }

    /** Told when a tab is tapped, before it is selected. */
    interface OnIndicatorItemClickListener {
        /**
         * @return true if the tap was fully handled and the tab must NOT be selected; false to
         * let the indicator select it
         */
        boolean onItemClick(View clickItemView, int position);
    }

    /** Restyles one tab for how selected it is. */
    interface OnTransitionListener {
        /** {@code selectPercent} runs from 0 (not selected) to 1 (selected). */
        void onTransition(View tabItemView, int position, float selectPercent);
    }
}
