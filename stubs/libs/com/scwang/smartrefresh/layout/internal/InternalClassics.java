// Part of the replacement for SmartRefreshLayout (com.scwang.smartrefresh), which no registry serves:
// the shared look of ClassicsHeader and ClassicsFooter.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress spinner (shown only while busy) beside a line of state text, centred.
 */
public abstract class InternalClassics extends LinearLayout {
    protected final ProgressBar mProgressView;
    protected final TextView mTitleText;

    public InternalClassics(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = dp(10);
        setPadding(padding, padding, padding, padding);
        // Only a spinner and one text line are built here, whereas the library's classic header
        // and footer also show an arrow image beside the text, which this stub leaves out.
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(View.GONE);
        addView(mProgressView, new LayoutParams(dp(20), dp(20)));
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleText.setTextColor(Color.DKGRAY);
        mTitleText.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(6), dp(6), dp(6), dp(6));
        addView(mTitleText, params);
    }

    public View getView() {
        return this;
    }

    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitleText.setTextColor(colors[1]);
            mProgressView.setIndeterminateTintList(ColorStateList.valueOf(colors[1]));
        }
    }

    /** Shows the text, with the spinner when busy. */
    protected void show(CharSequence text, boolean busy) {
        mTitleText.setText(text);
        mProgressView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /** Size of the spinner, in dp. */
    protected void setProgressSize(float dp) {
        LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
        params.width = params.height = dp(dp);
        mProgressView.setLayoutParams(params);
    }

    protected int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
