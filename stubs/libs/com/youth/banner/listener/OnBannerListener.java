// Replaces OnBannerListener of the Banner library 1.x (com.youth.banner.listener), which no registry serves.
package com.youth.banner.listener;

/**
 * Told which page of a banner was clicked.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
