// Replaces SmartRefreshLayout's DefaultRefreshHeaderCreator (com.scwang.smartrefresh.layout.api), which no registry serves.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * Makes the header of every refresh layout created afterwards.
 */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
