// Replaces BannerConfig of the Banner library 1.x (com.youth.banner), which no registry serves.
package com.youth.banner;

/**
 * Values for Banner.setBannerStyle and Banner.setIndicatorGravity.
 */
public class BannerConfig {
    /** Banner style: a row of dots, the current page's highlighted. Any other style shows none. */
    public static final int CIRCLE_INDICATOR = 1;

    /** Indicator gravity, at the bottom. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
