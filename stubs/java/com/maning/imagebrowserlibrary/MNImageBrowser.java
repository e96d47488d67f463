// Stand-in for MNImageBrowser (the image preview library, not served): shows one image full screen
// in a dialog, loaded through the given ImageEngine; a tap closes it.
package com.maning.imagebrowserlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class MNImageBrowser {
    private final Context context;
    private ImageEngine imageEngine;
    private String imageUrl;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public MNImageBrowser setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /** Shows the image over the whole screen; the view that was tapped only starts it. */
    public void show(View view) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        imageEngine.loadImage(context, imageUrl, imageView, new View(context));
        dialog.show();
    }
}
