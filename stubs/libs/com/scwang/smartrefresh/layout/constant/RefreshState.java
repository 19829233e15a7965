// Replaces SmartRefreshLayout's RefreshState (com.scwang.smartrefresh.layout.constant), which no registry serves.
package com.scwang.smartrefresh.layout.constant;

/**
 * What a refresh layout is doing: idle, being pulled towards the header (refresh) or the footer
 * (load more), or running the refresh or load-more listener.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
