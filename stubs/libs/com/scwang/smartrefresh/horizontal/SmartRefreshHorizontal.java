// Replaces SmartRefreshHorizontal (com.scwang.smartrefresh.horizontal), which no registry serves.
package com.scwang.smartrefresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * SmartRefreshLayout pulled along x: pulling right at the content's start refreshes (header on the
 * left), pulling left at its end, or scrolling a RecyclerView onto its end, loads more (footer on the right).
 */
public class SmartRefreshHorizontal extends SmartRefreshLayout {

    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
