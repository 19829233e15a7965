// Replaces com.ideal.library.utils.UiUtils (a small utility library).
package com.ideal.library.utils;

import android.app.Activity;
import android.content.res.TypedArray;

public class UiUtils {

    /** Whether the activity's theme makes its window translucent or floating. */
    public static boolean isTranslucentOrFloating(Activity activity) {
        // ascending attribute ids, as obtainStyledAttributes expects
        TypedArray array = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            return array.getBoolean(0, false) || array.getBoolean(1, false);
        } finally {
            array.recycle();
        }
    }
}
