/*
 * Stand-in for the SmartRefreshLayout library 1.x (com.scwang.smartrefresh.layout, not served by
 * any registry): the refresh callback. Written only from how this app calls it.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when a refresh starts (pull gesture or autoRefresh()). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
