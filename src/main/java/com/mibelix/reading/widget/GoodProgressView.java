package com.mibelix.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibelix.reading.R;

/**
 * A rounded horizontal progress bar (the book download) with the percentage in the bar. The value
 * may be set from any thread; the caller asks for the redraw (postInvalidate).
 */
public class GoodProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /*0 to 100*/
    private volatile int mProgressValue;

    public GoodProgressView(Context context) {
        this(context, null);
    }

    public GoodProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressValue(int progressValue) {
        mProgressValue = Math.max(0, Math.min(100, progressValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        mRect.set(0, 0, width, height);
        mPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        int progress = mProgressValue;
        if (progress > 0) {
            // never narrower than the bar is high, so the rounded ends stay round
            mRect.set(0, 0, Math.max(height, width * progress / 100), height);
            mPaint.setColor(getResources().getColor(R.color.color_2EC989));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setTextSize(height * 0.6f);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        canvas.drawText(progress + "%", width / 2, height / 2 - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
