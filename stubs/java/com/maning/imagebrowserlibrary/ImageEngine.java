// Stand-in for MNImageBrowser's ImageEngine (the image preview library, not served): loads one
// image into the browser's view.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View loadingView);
}
