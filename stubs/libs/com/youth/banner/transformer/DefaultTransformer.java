// Replaces DefaultTransformer of the Banner library 1.x (com.youth.banner.transformer), which no registry serves.
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Leaves pages as the ViewPager places them: they slide side by side.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
