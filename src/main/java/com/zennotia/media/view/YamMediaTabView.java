/*
 * A horizontal bar of three equal-width tabs that keeps one tab selected and reports changes to a
 * listener. The constructor builds the items, each carrying its position, and routes their clicks
 * to this view. onClick reads the position back and calls setSelectedIndex, which is also public,
 * so clicks and programmatic changes pass the same checks. The first tab starts selected.
 */
package com.zennotia.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class YamMediaTabView extends FrameLayout implements View.OnClickListener {

    /**
     * A value of -1 means nothing is selected yet, which lets the first setSelectedIndex(0) pass
     * the same-index check.
     */
    private int mSelectedIndex = -1;

    private List<YamMediaTabItemView> mItemViews = new ArrayList<>();

    private OnTabItemChangedListener mOnTabItemChangedListener;

    public YamMediaTabView(Context context) {
        this(context, null);
    }

    public YamMediaTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YamMediaTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        addView(linearLayout);

        String[] tabs = new String[]{"相册", "拍视频", "拍照"};
        for (int i = 0; i < tabs.length; i++)
        {
            YamMediaTabItemView itemView = new YamMediaTabItemView(context);
            // A zero width with weight 1 splits the row evenly, giving each tab a third.
            linearLayoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            itemView.setLayoutParams(linearLayoutParams);
            itemView.setIndex(i);
            itemView.setTitle(tabs[i]);
            itemView.setOnClickListener(this);
            linearLayout.addView(itemView);
            mItemViews.add(itemView);
        }

        // This runs before any listener can be attached, so the initial selection of tab 0 is
        // never reported.
        setSelectedIndex(0);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because the constructor attaches this listener only to tab items.
        YamMediaTabItemView itemView = (YamMediaTabItemView) v;
        setSelectedIndex(itemView.getIndex());
    }

    public void setOnTabItemChangedListener(OnTabItemChangedListener listener){
        this.mOnTabItemChangedListener = listener;
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes and re-selecting the current tab are ignored, so the listener fires
        // only on a real change.
        if (index < 0 || index >= mItemViews.size() || mSelectedIndex == index)
            return;

        // The listener runs before the old tab is cleared, so during the callback mSelectedIndex
        // still holds the previous tab.
        if(mOnTabItemChangedListener!=null){
            mOnTabItemChangedListener.onTabItemChaged(index);
        }
        if (mSelectedIndex >= 0 && mSelectedIndex < mItemViews.size())
        {
            mItemViews.get(mSelectedIndex).setSelected(false);
        }

        mItemViews.get(index).setSelected(true);
        mSelectedIndex = index;
        // Index 0 gets an opaque black background and every other tab a fully transparent one.
        setBackgroundColor(mSelectedIndex == 0 ? 0xFF000000 : 0x00000000);
    }

    private void startAnim() {
    }

    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    public interface OnTabItemChangedListener{
        /**
         * 菜单切换
         *
         * @param type 菜单模块所处位置，从0开始
         */
        void onTabItemChaged(int type);
    }
}
