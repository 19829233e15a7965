/*
 * Builds popup windows from a layout resource through a fluent Builder. Each setter stores one
 * value and returns the builder. create() inflates the layout, wraps it in a focusable
 * CommonPopupWindow of the stored size, and applies the animation and touch settings. It then
 * hands the inflated view to the ViewInterface, so the caller can find child views and attach
 * listeners. create() does not show the window; the caller does.
 */
package com.mibelix.reading.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The app's popup windows.
 */
public class GmPopupWindow {

    /**
     * A PopupWindow built from a layout: the Builder inflates it, hands it to the ViewInterface to
     * fill in, and sizes the window (wrap_content unless given).
     */
    public static class CommonPopupWindow extends PopupWindow {

        /**
         * Called once by create() with the inflated root and its layout id, so one callback can
         * serve several layouts.
         */
        public interface ViewInterface {
            void getChildView(View view, int layoutResId);
        }

        private CommonPopupWindow(View contentView, int width, int height) {
            // The final argument makes the window focusable from the start; create() may turn this
            // off again.
            super(contentView, width, height, true);
        }

        public static class Builder {
            private final Context context;
            /**
             * create() inflates whatever id is stored here, so setView must be called first.
             */
            private int layoutResId;
            private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            /**
             * The value -1 means the PopupWindow keeps its default animation.
             */
            private int animationStyle = -1;
            private boolean outsideTouchable = true;
            private ViewInterface listener;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setView(int layoutResId) {
                this.layoutResId = layoutResId;
                return this;
            }

            public Builder setWidthAndHeight(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public Builder setAnimationStyle(int animationStyle) {
                this.animationStyle = animationStyle;
                return this;
            }

            public Builder setViewOnclickListener(ViewInterface listener) {
                this.listener = listener;
                return this;
            }

            /**
             * Whether a touch outside the popup closes it.
             */
            public Builder setOutsideTouchable(boolean outsideTouchable) {
                this.outsideTouchable = outsideTouchable;
                return this;
            }

            public CommonPopupWindow create() {
                // The layout is inflated with no parent, so the root's own layout size is not
                // applied; the window's size comes from width and height.
                View view = LayoutInflater.from(context).inflate(layoutResId, null);
                CommonPopupWindow popupWindow = new CommonPopupWindow(view, width, height);
                if (animationStyle != -1) {
                    popupWindow.setAnimationStyle(animationStyle);
                }
                // a background lets the window see touches outside it
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(outsideTouchable);
                // Focusability follows outsideTouchable. With false, the window neither closes on
                // an outside touch nor takes focus.
                popupWindow.setFocusable(outsideTouchable);
                if (listener != null) {
                    // The callback runs before create() returns, so child views are wired before
                    // any show.
                    listener.getChildView(view, layoutResId);
                }
                return popupWindow;
            }
        }
    }
}
