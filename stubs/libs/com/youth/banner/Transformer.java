// Replaces Transformer of the Banner library 1.x (com.youth.banner), which no registry serves.
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

import com.youth.banner.transformer.DefaultTransformer;

/**
 * Page animations for Banner.setBannerAnimation.
 */
public class Transformer {
    /** Pages slide side by side. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
}
