/*
 * A grid picker that shows the device's images and videos and lets the user select a numbered set
 * of them. The constructor builds the RecyclerView grid, then loads all media through
 * YamAlbumManager into an inner DataAdapter. Tapping a cell opens an image browser or
 * VideoPreviewActivity. Tapping its check area adds the item to mSelectedModels or removes it,
 * then reloadAlbum recomputes every item's number and selectable state before the listener is
 * told. A selection holds only the first selected item's type, up to mMaxImageCount images or
 * mMaxVideoCount videos.
 */
package com.zennotia.media.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.zennotia.media.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @action 相册自定义VIEW
 * @describe 3*n
 */
public class YamAlbumView extends FrameLayout
{
    private RecyclerView mRecyclerView = null;
    private GridLayoutManager mGridLayoutManager = null;

    /**
     * Read only when the grid is built in the constructor; setColumnCount afterwards does not
     * change the existing layout manager's span count.
     */
    private int mColumnCount = 3;
    /**
     * Selection caps for images and videos, checked in reloadAlbum each time the selection
     * changes.
     */
    private int mMaxImageCount = 9;
    private int mMaxVideoCount = 1;
    /**
     * Selected models in the order they were picked; each one's index plus 1 is the number drawn
     * on its cell.
     */
    private List<YamAlbumModel> mSelectedModels = new ArrayList<>();
    private OnCheckedChangedListener mCheckedChangedListener = null;

    public YamAlbumView(Context context)
    {
        this(context, null);
    }

    public YamAlbumView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * mAdapter is set by a field initializer, which Java runs after super() and before this body,
     * so it already exists when setupRecyclerView uses it.
     */
    public YamAlbumView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupRecyclerView();
        setupData();
    }

    private void setupRecyclerView()
    {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mRecyclerView);
        // One dp on every side of every cell, so neighbouring cells end up 2 dp apart.
        final int spacing = dp2px(1);
        mGridLayoutManager = new GridLayoutManager(getContext(), mColumnCount);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });
        // Page size becomes 10 times the column count, e.g. 30 for 3 columns; the adapter only
        // stores it.
        mAdapter.setPageSize(mAdapter.getPageSize() * mColumnCount);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupData()
    {
        // Type 0 loads images and videos together; a null selection applies no filter. The
        // callback runs on the thread that built the view.
        YamAlbumManager.getInstance().loadAlbums(getContext(), 0, null, new YamAlbumManager.OnResultListener()
        {
            @Override
            public void onResult(List<YamAlbumModel> models)
            {
                mAdapter.setDatas(models);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private DataAdapter<YamAlbumModel> mAdapter = new DataAdapter<YamAlbumModel>()
    {
        @Override
        public int getLayoutId(int viewType)
        {
            return R.layout.media_album_item;
        }

        @Override
        public void convert(final VH vh, YamAlbumModel data, final int position)
        {
            ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
            // Makes each cell square: height is the column width minus the left padding and left
            // margin, each counted twice. For example, a 1080 px grid with 3 spans, 4 px padding
            // and 0 margin gives 360 - 8 = 352.
            lp.height = (mGridLayoutManager.getWidth() / (mGridLayoutManager.getSpanCount())) - vh.itemView.getPaddingLeft() * 2 - ((ViewGroup.MarginLayoutParams) lp).leftMargin * 2;

            final ImageView imageView = vh.getView(R.id.imageView);
            Glide.with(getContext()).load(data.getPath()).into(imageView);

            RelativeLayout itemLayout = vh.getView(R.id.item_layout);
            // The position is stored as a tag so the shared click listeners can find the tapped
            // item.
            itemLayout.setTag(position);
            itemLayout.setOnClickListener(mItemClickListener);

            TextView timeTextView = vh.getView(R.id.timeTextView);
            if (data.getType() == 2)
            {
                timeTextView.setVisibility(VISIBLE);
                // Duration in milliseconds becomes mm:ss with minutes wrapped at 60: 3725000 ms is
                // 3725 s, which shows as "02:05", and the hour is dropped.
                long second = (data.getDuration() / 1000);
                vh.setText(R.id.timeTextView, String.format("%02d:%02d", (second / 60) % 60, second % 60));
            }
            else
            {
                timeTextView.setVisibility(GONE);
            }

            TextView checkTextView = vh.getView(R.id.checkTextView);
            // A number above 0 means the item is selected, and the number is its 1-based place in
            // the selection.
            if (data.getNumber() > 0)
            {
                checkTextView.setText(String.valueOf(data.getNumber()));
                checkTextView.setBackgroundResource(R.drawable.yam_album_checked_bg);
            }
            else
            {
                checkTextView.setText("");
                checkTextView.setBackgroundResource(R.drawable.yam_album_unchecked_bg);
            }

            LinearLayout clickLayout = vh.getView(R.id.check_click_layout);
            clickLayout.setTag(position);
            clickLayout.setOnClickListener(mCheckClickListener);

            // 不可选时显示遮罩
            LinearLayout coverLayout = vh.getView(R.id.cover_layout);
            coverLayout.setVisibility(!data.isCheckEnable() ? VISIBLE : GONE);
        }

        private View.OnClickListener mItemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();
                // Ignores a tag that no longer indexes the current list.
                if (position >= 0 && position < getDatas().size())
                {
                    YamAlbumModel data = getDatas().get(position);
                    // Type 1 opens the image browser and type 2 starts VideoPreviewActivity with
                    // the path; other types do nothing.
                    if (data.getType() == 1)
                    {
                        MNImageBrowser.with(getContext())
                                .setImageEngine(mImageEngine)
                                .setImageUrl(data.getPath())
                                .show(view);
                    }
                    else if (data.getType() == 2)
                    {
                        Intent intent = new Intent(getContext(), VideoPreviewActivity.class);
                        intent.putExtra(VideoPreviewActivity.KEY_VIDEO_URL, data.getPath());
                        getContext().startActivity(intent);
                    }
                }
            }
        };

        private ImageEngine mImageEngine = new ImageEngine()
        {
            @Override
            public void loadImage(Context context, String url, ImageView imageView, View loadingView)
            {
                // 最简单的加载图片
                Glide.with(context).load(url).into(imageView);
            }
        };

        private View.OnClickListener mCheckClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();
                if (position >= 0 && position < getDatas().size())
                {
                    YamAlbumModel data = getDatas().get(position);
                    // Deselects the item, or appends it to the end of the selection if it is
                    // selectable. reloadAlbum then assigns all numbers and enable states again.
                    if (data.getNumber() > 0)
                    {
                        // List.remove(Object) finds the model by equals, and reloadAlbum then
                        // renumbers the remaining selection.
                        mSelectedModels.remove(data);
                    }
                    else if (data.isCheckEnable())
                    {
                        data.setNumber(0);
                        mSelectedModels.add(data);
                    }

                    reloadAlbum();

                    if (mCheckedChangedListener != null)
                    {
                        mCheckedChangedListener.onChanged(mSelectedModels);
                    }
                }
            }
        };
    };

    /**
     * Recomputes every model's number and selectable state from mSelectedModels, then redraws the
     * grid. With nothing selected, every item is enabled and unnumbered.
     */
    private void reloadAlbum()
    {
        if (mSelectedModels.size() == 0)
        {
            for (YamAlbumModel model : mAdapter.getDatas())
            {
                model.setCheckEnable(true);
                model.setNumber(0);
            }
        }
        else
        {
            // 只能选择与第一个已选项同类型的媒体，达到上限后全部禁止选择
            int selectedType = mSelectedModels.get(0).getType();
            // For example, with a first selected image and the default cap of 9, at 3 selected the
            // other images stay enabled and videos are disabled, while at 9 everything is
            // disabled. With the default video cap of 1, one selected video disables every other
            // item.
            boolean reachedLimit = (selectedType == 1 && mSelectedModels.size() >= mMaxImageCount)
                    || (selectedType == 2 && mSelectedModels.size() >= mMaxVideoCount);
            for (YamAlbumModel model : mAdapter.getDatas())
            {
                if (reachedLimit)
                {
                    model.setCheckEnable(false);
                }
                else if (model.getType() != selectedType)
                {
                    model.setCheckEnable(false);
                }
                else
                {
                    model.setCheckEnable(true);
                }

                model.setNumber(0);
            }

            // Runs after the loop, so selected items stay enabled and can still be deselected at
            // the cap. They are numbered 1, 2, 3… in pick order, so removing one shifts the
            // numbers of those after it.
            for (int i = 0; i < mSelectedModels.size(); i++)
            {
                YamAlbumModel model = mSelectedModels.get(i);
                model.setCheckEnable(true);
                model.setNumber(i + 1);
            }
        }

        // Rebinds every visible cell so the new numbers, backgrounds and covers are drawn.
        mAdapter.notifyDataSetChanged();
    }

    public int getColumnCount()
    {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount)
    {
        this.mColumnCount = columnCount;
    }

    public int getMaxImageCount()
    {
        return mMaxImageCount;
    }

    public void setMaxImageCount(int maxImageCount)
    {
        this.mMaxImageCount = maxImageCount;
    }

    public int getMaxVideoCount()
    {
        return mMaxVideoCount;
    }

    public void setMaxVideoCount(int maxVideoCount)
    {
        this.mMaxVideoCount = maxVideoCount;
    }

    public List<YamAlbumModel> getSelectedModels()
    {
        // Returns the internal list itself; changes made through it do not run reloadAlbum.
        return mSelectedModels;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener)
    {
        this.mCheckedChangedListener = listener;
    }

    public int dp2px(float dpValue)
    {
        // For example, 1 dp at density 3.0 gives 3 px; any fraction is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }

    public interface OnCheckedChangedListener
    {
        void onChanged(List<YamAlbumModel> models);
    }
}
