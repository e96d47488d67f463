/*
 * A capture button that shows either a photo shutter or a video record toggle and forwards taps to
 * an OnTakeListener. Both layers are stacked in one FrameLayout, and setTakeType picks which one
 * is visible. The pause badge lives inside the video layer, so it hides along with it. A video tap
 * flips the badge and reports the new state, and setTakeVideoStatus lets the owner set the badge
 * directly to match the real recording state. The view starts in video mode with the photo layer
 * hidden.
 */
package com.zennotia.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zennotia.media.R;

public class YamMediaTakeView extends FrameLayout{
    /**
     * setTakeType tests only TYPE_TAKE_VIDEO, so TYPE_TAKE_PHOTO or any other value selects photo
     * mode.
     */
    public static final int TYPE_TAKE_VIDEO = 1;
    public static final int TYPE_TAKE_PHOTO = 2;

    private FrameLayout mTakePhotoBgLayout = null;

    private FrameLayout mTakeVideoBgLayout = null;

    private FrameLayout mTakeVideoPauseBgLayout = null;

    private OnTakeListener mOnTakeListener = null;

    public YamMediaTakeView(Context context) {
        this(context, null);
    }

    public YamMediaTakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YamMediaTakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int padding = dp2px(4);
        int margin = dp2px(6);

        mTakePhotoBgLayout = new FrameLayout(context);
        mTakePhotoBgLayout.setBackgroundResource(R.drawable.yam_take_photo_bg);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The photo layer is inset 4dp on every side, so on a 3.0-density screen it sits 12 pixels
        // inside the view's bounds.
        layoutParams.setMargins(padding, padding, padding, padding);
        layoutParams.gravity = Gravity.CENTER;
        mTakePhotoBgLayout.setLayoutParams(layoutParams);
        mTakePhotoBgLayout.setVisibility(GONE);
        addView(mTakePhotoBgLayout);

        mTakeVideoBgLayout = new FrameLayout(context);
        mTakeVideoBgLayout.setBackgroundResource(R.drawable.yam_take_video_bg);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTakeVideoBgLayout.setLayoutParams(layoutParams);
        addView(mTakeVideoBgLayout);

        mTakeVideoPauseBgLayout = new FrameLayout(context);
        mTakeVideoPauseBgLayout.setBackgroundResource(R.drawable.yam_take_video_pause_bg);
        layoutParams = new LayoutParams(dp2px(27), dp2px(27));
        layoutParams.gravity = Gravity.CENTER;
        mTakeVideoPauseBgLayout.setLayoutParams(layoutParams);
        mTakeVideoPauseBgLayout.setVisibility(GONE);
        mTakeVideoBgLayout.addView(mTakeVideoPauseBgLayout);

        mTakePhotoBgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTakeListener != null)
                {
                    mOnTakeListener.onTakePhoto();
                }
            }
        });
        mTakeVideoBgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state comes from the badge's own visibility: a hidden badge is shown and
                // true is reported, while a shown badge is hidden and false is reported.
                boolean pause = mTakeVideoPauseBgLayout.getVisibility() == GONE;
                mTakeVideoPauseBgLayout.setVisibility(pause ? VISIBLE : GONE);

                if (mOnTakeListener != null)
                {
                    // The listener runs after the badge has changed, so any status it sets through
                    // setTakeVideoStatus wins.
                    mOnTakeListener.onTakeVideo(pause);
                }
            }
        });
    }

    public void setOnTakeListener(OnTakeListener onTakeListener){
        this.mOnTakeListener = onTakeListener;
    }

    /**
     * The pause badge is left as it is, so its state carries over when the view switches back to
     * video mode.
     */
    public void setTakeType(int type){
        if(type == TYPE_TAKE_VIDEO)
        {
            mTakePhotoBgLayout.setVisibility(GONE);
            mTakeVideoBgLayout.setVisibility(VISIBLE);
        }
        else
        {
            mTakePhotoBgLayout.setVisibility(VISIBLE);
            mTakeVideoBgLayout.setVisibility(GONE);
        }
    }

    public void setTakeVideoStatus(boolean isStop)
    {
        // Passing true leaves the same badge state as a tap that reported true.
        mTakeVideoPauseBgLayout.setVisibility(isStop? VISIBLE : GONE);
    }

    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    public interface OnTakeListener{
        void onTakePhoto();

        void onTakeVideo(boolean isStart);
    }
}
