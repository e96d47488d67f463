/*
 * A single tab cell made of a centered white label and a short line near the bottom edge that
 * shows only while the tab is selected. The owning tab bar stores the cell's position with
 * setIndex and reads it back on click. It switches the look through setSelected, and the view
 * itself never reads the index.
 */
package com.zennotia.media.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotia.media.R;

public class YamMediaTabItemView extends FrameLayout {

    private TextView mTextView = null;

    private LinearLayout mLineView = null;

    private int index;

    public YamMediaTabItemView(Context context) {
        this(context, null);
    }

    public YamMediaTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YamMediaTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTextView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mTextView.setLayoutParams(layoutParams);
        // These are the unselected defaults; setSelected(false) restores the same 15sp size so
        // both states stay in step.
        mTextView.setTextSize(15);
        mTextView.setTextColor(0xffffffff);
        addView(mTextView);

        mLineView = new LinearLayout(context);
        mLineView.setBackgroundResource(R.drawable.yam_tab_item_line_bg);
        // The indicator is 32dp by 4dp and sits 2dp above the bottom, so on a 2.0-density screen
        // it is 64 by 8 pixels with a 4-pixel margin.
        layoutParams = new LayoutParams(dp2px(32), dp2px(4));
        layoutParams.bottomMargin = dp2px(2);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mLineView.setLayoutParams(layoutParams);
        // The line starts hidden to match the unselected text style set above.
        mLineView.setVisibility(GONE);
        addView(mLineView);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title)
    {
        mTextView.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected)
        {
            mTextView.setTextSize(16);
            mTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            mLineView.setVisibility(VISIBLE);
        }
        else
        {
            mTextView.setTextSize(15);
            mTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            mLineView.setVisibility(GONE);
        }
    }

    /**
     * The value is scaled by the screen density and the cast truncates toward zero, so 27dp at
     * density 1.5 gives 40 rather than 40.5.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }
}
