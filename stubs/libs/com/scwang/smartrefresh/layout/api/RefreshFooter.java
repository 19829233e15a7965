// Replaces SmartRefreshLayout's RefreshFooter interface (com.scwang.smartrefresh.layout.api), which no registry serves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The view a refresh layout shows after its content while it is pulled or loading more.
 */
public interface RefreshFooter {

    View getView();

    /** First colour: background; second: text and progress. */
    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Shows (true) or clears (false) the "no more data" look. */
    void setNoMoreData(boolean noMoreData);
}
