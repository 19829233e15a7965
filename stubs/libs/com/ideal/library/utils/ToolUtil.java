// Replaces com.ideal.library.utils.ToolUtil (a small utility library).
package com.ideal.library.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ToolUtil {

    /**
     * Whether a touch should hide the keyboard: v (the focused view, may be null) is an EditText and the
     * touch falls outside it.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) return false;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }
}
