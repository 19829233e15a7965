// Replaces SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh.layout.api), which no registry serves.
package com.scwang.smartrefresh.layout.api;

/**
 * A pull-to-refresh layout as its listeners and header/footer creators see it.
 */
public interface RefreshLayout {

    /**
     * Sets the header's and footer's colours from colour resources: the first is the background,
     * the second the text and progress colour.
     */
    RefreshLayout setPrimaryColorsId(int... primaryColorIds);
}
