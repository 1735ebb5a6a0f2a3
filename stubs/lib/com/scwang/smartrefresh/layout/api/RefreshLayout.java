/*
 * Stand-in for the SmartRefreshLayout library 1.x (com.scwang.smartrefresh.layout, not served by
 * any registry): the layout's interface, holding only the members this app uses.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A pull-to-refresh container. Setters return the layout itself for chaining. */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Whether load-more may start by itself when the content is scrolled to its end. */
    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    /** Whether the content ignores touches while a load-more is running. */
    RefreshLayout setDisableContentWhenLoading(boolean disable);

    /** Starts a refresh from code: enters the refreshing state and calls the listener. */
    boolean autoRefresh();

    /** Ends the refresh after {@code delayed} ms; {@code success} is the outcome. */
    RefreshLayout finishRefresh(int delayed, boolean success);

    /** Ends any load-more and marks that there is no more data. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** Sets or clears the no-more-data mark. */
    RefreshLayout setNoMoreData(boolean noMoreData);
}
