/*
 * Drives three custom views inside a Robolectric activity by clicking their children or measuring
 * them. Each test records listener calls as strings in its own calls list, so the whole sequence
 * is compared in one assertion. The tab view reports only index changes, the take view toggles
 * recording and swaps its visible button, and the surface view either fits or fills a set aspect
 * ratio.
 */
package com.zennotia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.zennotia.media.camera.AutoFitSurfaceView;
import com.zennotia.media.view.YamMediaTabView;
import com.zennotia.media.view.YamMediaTakeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void tabViewStartsOnAlbumAndReportsOnlyChanges() {
        YamMediaTabView tabView = new YamMediaTabView(activity);
        tabView.setOnTabItemChangedListener(index -> calls.add("tab " + index));
        // The tab bar's background is opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) tabView.getBackground()).getColor());
        ViewGroup items = (ViewGroup) tabView.getChildAt(0);
        // The second click on tab 2 is not reported because the index did not change; switching
        // back to 0 is a change and is reported.
        items.getChildAt(2).performClick();
        items.getChildAt(2).performClick();
        items.getChildAt(0).performClick();
        assertEquals("[tab 2, tab 0]", calls.toString());
    }

    @Test
    public void takeViewTogglesRecordingAndShowsThePhotoButton() {
        YamMediaTakeView takeView = new YamMediaTakeView(activity);
        takeView.setOnTakeListener(new YamMediaTakeView.OnTakeListener() {
            @Override
            public void onTakePhoto() {
                calls.add("photo");
            }

            @Override
            public void onTakeVideo(boolean isStart) {
                calls.add("video " + isStart);
            }
        });
        View photo = takeView.getChildAt(0);
        View video = takeView.getChildAt(1);
        // Two clicks on the video button give a start and then a stop.
        video.performClick();
        video.performClick();
        // Switching to photo mode shows child 0 and hides child 1 entirely with GONE.
        takeView.setTakeType(YamMediaTakeView.TYPE_TAKE_PHOTO);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        photo.performClick();
        assertEquals("[video true, video false, photo]", calls.toString());
    }

    @Test
    public void surfaceFitsTheFrameOrFillsTheSpace() {
        AutoFitSurfaceView surface = new AutoFitSurfaceView(activity);
        // Fitting 720:1280 into an exact 1080×1080 space keeps the height at 1080. The width is
        // 1080 × 720 / 1280 = 607.5, truncated to 607.
        surface.setAspectRatio(720, 1280);
        int exactly = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        surface.measure(exactly, exactly);
        assertEquals(607, surface.getMeasuredWidth());
        assertEquals(1080, surface.getMeasuredHeight());

        // Scale type 1 requests a new layout and fills the space instead: the width is 1080 and
        // the height 1080 × 1280 / 720 = 1920, beyond the spec.
        surface.setScaleType(1);
        assertTrue(surface.isLayoutRequested());
        surface.measure(exactly, exactly);
        assertEquals(1080, surface.getMeasuredWidth());
        assertEquals(1920, surface.getMeasuredHeight());
    }
}
