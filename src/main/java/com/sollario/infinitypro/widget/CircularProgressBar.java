/*
 * Draws a ring-shaped progress indicator. Each setter stores its value (progress clamped into
 * range) and requests a redraw, and onDraw recomputes the arc bounds from the current size and
 * padding on every pass. The only constructor takes an AttributeSet, as layout inflation supplies.
 * By default progress is dark grey and the remainder light grey.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress out of max, drawn from the top clockwise; optionally the remaining part
 * of the ring in a second colour.
 */
public class CircularProgressBar extends View {

    protected final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRemainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mBounds = new RectF();
    protected float mProgress = 0;
    protected int mMax = 100;
    protected boolean mShowRemaining = true;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mRemainingPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.DKGRAY);
        mRemainingPaint.setColor(Color.LTGRAY);
        // Default stroke of 4 dp converted to pixels; at density 2.0 that is 8 px.
        setStrokeWidth((int) (4 * context.getResources().getDisplayMetrics().density));
    }

    public void setStrokeWidth(int width) {
        mProgressPaint.setStrokeWidth(width);
        mRemainingPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowRemaining(boolean showRemaining) {
        mShowRemaining = showRemaining;
        invalidate();
    }

    public void setMax(int max) {
        // A zero or negative max becomes 1, so the sweep division in onDraw never divides by zero.
        mMax = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamps into 0..mMax. With max 100, a value of 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setColours(int progressColour, int remainingColour) {
        mProgressPaint.setColor(progressColour);
        mRemainingPaint.setColor(remainingColour);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so the rectangle is inset by half its width to
        // keep the whole stroke inside the padded area.
        float inset = mProgressPaint.getStrokeWidth() / 2f;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Sweep in degrees. Progress 25 of 100 gives 90, so the progress arc runs from -90 (12
        // o'clock) to 0 (3 o'clock). The remaining arc starts at 0 and covers the other 270
        // degrees back to the top.
        float sweep = 360f * mProgress / mMax;
        if (mShowRemaining) {
            canvas.drawArc(mBounds, -90 + sweep, 360 - sweep, false, mRemainingPaint);
        }
        canvas.drawArc(mBounds, -90, sweep, false, mProgressPaint);
    }
}
