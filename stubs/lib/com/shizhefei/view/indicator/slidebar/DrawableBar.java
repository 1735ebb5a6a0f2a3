/*
 * Stand-in for the shizhefei "Indicator" library (com.shizhefei.view.indicator, not served by any
 * registry): a scroll bar painted with a drawable resource. Only what this app uses.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Paints a drawable as the bar. By default the bar is as wide as the tab and as high as the
 * drawable's intrinsic height (the tab's height if it has none); override getWidth/getHeight to
 * size it otherwise.
 */
public class DrawableBar implements ScrollBar {

    private final Drawable drawable;
    private final Gravity gravity;

    @SuppressWarnings("deprecation")
    public DrawableBar(Context context, int drawableResId, Gravity gravity) {
        this.drawable = context.getResources().getDrawable(drawableResId);
        this.gravity = gravity;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    @Override
    public int getWidth(int tabWidth) {
        return tabWidth;
    }

    @Override
    public int getHeight(int tabHeight) {
        int h = drawable.getIntrinsicHeight();
        return h > 0 ? h : tabHeight;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }
}
