package com.mibelix.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "stop" button shown while recording: a round button with a stop mark, and a ring around it
 * that fills up over the countdown. When the countdown runs out, OnFinishListener.onFinish is
 * called; cancel() stops it without calling it.
 */
public class CirclePercentView extends View {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRingWidth;
    /*0 to 1: how much of the countdown has passed*/
    private float mPercent;
    private CountDownTimer mTimer;
    private OnFinishListener mOnFinishListener;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingWidth = 4 * getResources().getDisplayMetrics().density;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    /**
     * Starts the countdown over (the ring empty) for the given milliseconds.
     */
    public void setCountdownTime(final int countdownTime) {
        cancel();
        mTimer = new CountDownTimer(countdownTime, 40) {
            @Override
            public void onTick(long millisUntilFinished) {
                mPercent = 1f - (float) millisUntilFinished / countdownTime;
                invalidate();
            }

            @Override
            public void onFinish() {
                mTimer = null;
                mPercent = 1f;
                invalidate();
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    /**
     * Stops the countdown and empties the ring; onFinish is not called.
     */
    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mPercent = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mRingWidth / 2;
        if (radius <= 0) {
            return;
        }
        // the button
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, mPaint);
        // the ring: the whole track, then the part of the countdown gone
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(0x33000000);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xFFFF5A5A);
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mRect, -90, 360 * mPercent, false, mPaint);
        // the stop mark
        mPaint.setStyle(Paint.Style.FILL);
        float half = radius * 0.35f;
        mRect.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawRoundRect(mRect, half / 4, half / 4, mPaint);
    }
}
