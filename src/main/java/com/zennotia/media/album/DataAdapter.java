/*
 * A generic RecyclerView adapter that leaves only the layout choice and the per-item binding to
 * subclasses. onCreateViewHolder inflates the layout from getLayoutId into a VH, and
 * onBindViewHolder passes the item at that position to convert. The item list is held by
 * reference: setDatas replaces it and getDatas returns that same list, so whoever changes it must
 * call the notify methods. Page index and size are only stored here for callers.
 */
package com.zennotia.media.album;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<T> extends RecyclerView.Adapter<DataAdapter.VH>
{
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private List<T> mDatas = new ArrayList<>();

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return VH.get(parent, getLayoutId(viewType));
    }

    public abstract int getLayoutId(int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        convert(holder, mDatas.get(position), position);
    }

    public abstract void convert(VH vh, T data, int position);

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }

    public List<T> getDatas()
    {
        return this.mDatas;
    }

    public void setDatas(List<T> mDatas)
    {
        this.mDatas = mDatas;
    }

    public int getPageIndex()
    {
        return mPageIndex;
    }

    public void setPageIndex(int mPageIndex)
    {
        this.mPageIndex = mPageIndex;
    }

    public int getPageSize()
    {
        return mPageSize;
    }

    public void setPageSize(int mPageSize)
    {
        this.mPageSize = mPageSize;
    }

    public static class VH extends RecyclerView.ViewHolder
    {
        private View mConvertView;
        /**
         * Cache from view id to child view, so each id is searched with findViewById once per
         * holder.
         */
        private SparseArray<View> mViews;

        private VH(View itemView)
        {
            super(itemView);
            mConvertView = itemView;
            mViews = new SparseArray<>();
        }

        public static VH get(ViewGroup parent, int layoutId)
        {
            // Inflated against the parent so its layout params apply, but not attached, since
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new VH(itemView);
        }

        public <T extends View> T getView(int viewId)
        {
            View view = mViews.get(viewId);
            // A missing child is stored as null, which reads back as a miss, so the search is
            // repeated on each later call for that id.
            if (view == null)
            {
                view = this.mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            // Unchecked cast: if the caller's expected type does not match the view's class, a
            // ClassCastException is thrown where the result is assigned.
            return (T) view;
        }

        public void setText(int viewId, String value)
        {
            TextView textView = getView(viewId);
            textView.setText(value);
        }

        public View getConvertView()
        {
            return mConvertView;
        }
    }
}
