/*
 * Stand-in for the shizhefei "Indicator" library (com.shizhefei.view.indicator, not served by any
 * registry): a transition that blends a tab's text colour and size between the unselected and
 * selected values. Only what this app uses.
 */
package com.shizhefei.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/**
 * Sets each tab's TextView colour (and, once setSize was called, text size in sp) by how selected
 * the tab is: 0 gives the unselected values, 1 the selected ones, and values between blend them.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private int selectColor = 0xFF000000;
    private int unSelectColor = 0xFF000000;
    private boolean colorSet;
    private float selectSize;
    private float unSelectSize;
    private boolean sizeSet;

    public OnTransitionTextListener() {
    }

    /** Text colours (ARGB) for the selected and the other tabs. */
    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        this.colorSet = true;
        return this;
    }

    /** Text sizes in sp for the selected and the other tabs. */
    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        this.sizeSet = true;
        return this;
    }

    /**
     * The TextView to restyle in a tab: the tab itself if it is one, else the first TextView
     * inside it (depth first), else null.
     */
    public TextView getTextView(View tabItemView, int position) {
        return findTextView(tabItemView);
    }

    @Override
    public void onTransition(View tabItemView, int position, float selectPercent) {
        TextView textView = getTextView(tabItemView, position);
        if (textView == null) {
            return;
        }
        float p = Math.max(0f, Math.min(1f, selectPercent));
        if (colorSet) {
            textView.setTextColor(blend(unSelectColor, selectColor, p));
        }
        if (sizeSet) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unSelectSize + (selectSize - unSelectSize) * p);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Channel-wise linear blend of two ARGB colours. */
    private static int blend(int from, int to, float p) {
        int a = mix((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, p);
        int r = mix((from >> 16) & 0xFF, (to >> 16) & 0xFF, p);
        int g = mix((from >> 8) & 0xFF, (to >> 8) & 0xFF, p);
        int b = mix(from & 0xFF, to & 0xFF, p);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int mix(int from, int to, float p) {
        return Math.round(from + (to - from) * p);
    }
}
