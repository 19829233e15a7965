package com.mibelix.reading.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.youth.banner.Banner;

/**
 * The home page banner. It sits in the header of the horizontal book list inside a
 * SmartRefreshHorizontal: while a finger is on the banner, the swipe belongs to the banner, and
 * neither the list nor the pull-to-refresh takes it.
 */
public class MyBanner extends Banner {

    private SmartRefreshHorizontal mSmartRefreshHorizontal;

    public MyBanner(Context context) {
        super(context);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmartRefreshHorizontal(SmartRefreshHorizontal smartRefreshHorizontal) {
        mSmartRefreshHorizontal = smartRefreshHorizontal;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mSmartRefreshHorizontal != null) {
                    mSmartRefreshHorizontal.setEnableRefresh(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSmartRefreshHorizontal != null) {
                    mSmartRefreshHorizontal.setEnableRefresh(true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
