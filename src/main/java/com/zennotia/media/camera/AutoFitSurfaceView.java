package com.zennotia.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 按比例显示的预览视图
 *
 * Measures itself to the ratio set by setAspectRatio. Scale type 1 (the video tab) fills the whole
 * space and crops the frame's overflow; any other type fits the whole frame inside it.
 */
public class AutoFitSurfaceView extends SurfaceView {
    public static final int SCALE_TYPE_FILL = 1;

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    private int mScaleType = 0;

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
            return;
        }

        // A space wider than the frame gives the frame the full height when fitting, and the full
        // width when filling.
        boolean wider = (long) width * mRatioHeight > (long) height * mRatioWidth;
        if (wider == (mScaleType == SCALE_TYPE_FILL)) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
