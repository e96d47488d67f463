// Stand-in for the beauty filter of GPUImage's fork (a GL renderer, not served): keeps its level.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class MagicBeautyFilter extends GPUImageFilter {
    private int beautyLevel;

    public MagicBeautyFilter(Context context) {
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }
}
