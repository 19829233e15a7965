// Replaces SmartRefreshLayout's RefreshHeader interface (com.scwang.smartrefresh.layout.api), which no registry serves.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The view a refresh layout shows before its content while it is pulled or refreshing.
 */
public interface RefreshHeader {

    View getView();

    /** First colour: background; second: text and progress. */
    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
