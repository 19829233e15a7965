// Replaces SmartRefreshLayout's DefaultRefreshFooterCreator (com.scwang.smartrefresh.layout.api), which no registry serves.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * Makes the footer of every refresh layout created afterwards.
 */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
