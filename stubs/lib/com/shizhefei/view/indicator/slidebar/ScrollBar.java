/*
 * Stand-in for the shizhefei "Indicator" library (com.shizhefei.view.indicator, not served by any
 * registry): the bar an indicator draws at its selected tab. Only what this app uses.
 */
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;
import android.graphics.Rect;

/** The marker drawn at the selected tab, sized from the tab's size. */
public interface ScrollBar {

    /** Where the bar sits relative to its tab. */
    enum Gravity {
        /** Centred on the tab (both ways) and drawn behind the tab's content. (Spelling as used by the app.) */
        CENTENT_BACKGROUND
    }

    Gravity getGravity();

    /** Bar width in px for a tab {@code tabWidth} px wide. */
    int getWidth(int tabWidth);

    /** Bar height in px for a tab {@code tabHeight} px high. */
    int getHeight(int tabHeight);

    /** Draws the bar into {@code bounds} (coordinates of the tab row). */
    void draw(Canvas canvas, Rect bounds);
}
