/*
 * Starts VideoPreviewActivity with a video path extra, checks that the layout root's first child
 * is an AutoVideoView, and checks that a single tap on the root finishes the activity.
 */
package com.zennotia.media.album;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    @Test
    public void showsVideoAndClosesOnTap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra(VideoPreviewActivity.KEY_VIDEO_URL, "/sdcard/clip.mp4");
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        VideoPreviewActivity activity = controller.get();
        // The first child of android.R.id.content is the root of the activity's own layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof AutoVideoView);
        assertFalse(activity.isFinishing());
        // isFinishing turns true straight after the click, without idling the Looper.
        root.performClick();
        assertTrue(activity.isFinishing());
    }
}
