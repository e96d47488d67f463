/*
 * Fills MediaStore with three images and two videos, then shows YamAlbumView in an activity and
 * waits for the grid to load them. Picks are made by clicking each item's check area and letting
 * the main Looper run. Each step is checked through pick numbers, the visibility of the cover
 * masks, and the listener's list of picked paths. Clicking an item opens a video preview activity
 * or an image dialog. The grid field is shared with the helpers that find views by adapter
 * position.
 */
package com.zennotia.media.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennotia.media.R;
import com.zennotia.standin.GalleryProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YamAlbumViewTest {
    private RecyclerView grid;

    @Test
    public void gridShowsNewestFirstAndKeepsThePickRules() throws Exception {
        // Runs before the activity is built and before any rows are inserted through its content
        // resolver.
        GalleryProvider.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DATE_ADDED sets the display order, newest first: c.jpg (500) lands at position 0 and
        // a.jpg (100) at position 4.
        add(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/a.jpg", 100, 0);
        add(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/v1.mp4", 200, 65000);
        add(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/b.jpg", 300, 0);
        add(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/v2.mp4", 400, 3725000);
        add(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/c.jpg", 500, 0);

        YamAlbumView album = new YamAlbumView(activity);
        List<String> changes = new ArrayList<>();
        album.setOnCheckedChangedListener(models -> changes.add(paths(models).toString()));
        // At most two images can be picked at once.
        album.setMaxImageCount(2);
        activity.setContentView(album);
        grid = (RecyclerView) album.getChildAt(0);
        DataAdapter<YamAlbumModel> adapter = (DataAdapter<YamAlbumModel>) grid.getAdapter();
        // The adapter fills asynchronously, so this polls for up to about two seconds until all 5
        // items are present.
        for (int i = 0; i < 200 && adapter.getItemCount() < 5; i++) {
            Thread.sleep(10);
            settle();
        }
        List<YamAlbumModel> items = adapter.getDatas();
        assertEquals("[/sdcard/c.jpg, /sdcard/v2.mp4, /sdcard/b.jpg, /sdcard/v1.mp4, /sdcard/a.jpg]", paths(items).toString());
        // 3725000 ms is 62 min 5 s, yet the label reads "02:05": minutes past the hour and
        // seconds. 65000 ms reads "01:05".
        assertEquals("02:05", ((TextView) view(1, R.id.timeTextView)).getText().toString());
        assertEquals("01:05", ((TextView) view(3, R.id.timeTextView)).getText().toString());
        // Images show no duration label.
        assertEquals(View.GONE, view(0, R.id.timeTextView).getVisibility());

        // After a first image the videos are masked; at the image limit everything but the picks is.
        check(2);
        assertEquals("1", ((TextView) view(2, R.id.checkTextView)).getText().toString());
        // Mask strings follow the order c.jpg, v2, b.jpg, v1, a.jpg. Picking b.jpg masks both
        // videos.
        assertMasked(items, "-+-+-");
        check(0);
        assertEquals("2", ((TextView) view(0, R.id.checkTextView)).getText().toString());
        // With two images picked the limit is reached, so a.jpg is masked as well.
        assertMasked(items, "-+-++");
        // A masked item is not picked, even when its check area gets the click.
        check(4);
        check(1);
        // Clicks on masked items change no picks, yet each still notifies the listener, which is
        // why [b.jpg, c.jpg] appears three times in the changes list.
        assertMasked(items, "-+-++");
        // Unchecking renumbers the rest.
        check(2);
        assertEquals("1", ((TextView) view(0, R.id.checkTextView)).getText().toString());
        // The unpicked item's number resets to 0, and c.jpg moves from 2 to 1.
        assertEquals(0, items.get(2).getNumber());
        check(0);
        assertMasked(items, "-----");
        // A first video masks everything else.
        check(3);
        // A picked video masks every other item, images included.
        assertMasked(items, "+++-+");
        assertEquals("[[/sdcard/b.jpg], [/sdcard/b.jpg, /sdcard/c.jpg], [/sdcard/b.jpg, /sdcard/c.jpg], [/sdcard/b.jpg, /sdcard/c.jpg], [/sdcard/c.jpg], [], [/sdcard/v1.mp4]]", changes.toString());

        // Clicking a video's item opens VideoPreviewActivity with that video's path, while
        // clicking an image opens a dialog that closes when its content is clicked.
        view(1, R.id.item_layout).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/sdcard/v2.mp4", preview.getStringExtra(VideoPreviewActivity.KEY_VIDEO_URL));

        view(0, R.id.item_layout).performClick();
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(browser.isShowing());
    }

    private static void add(Activity activity, Uri uri, String path, long date, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        // Every row gets the same size, and images get a duration of 0.
        values.put(MediaStore.MediaColumns.SIZE, 1000);
        values.put(MediaStore.Video.Media.DURATION, duration);
        activity.getContentResolver().insert(uri, values);
    }

    private static void settle() {
        // Advancing the clock by 50 ms also runs main-thread work posted with a short delay, not
        // just work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View view(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would make this throw.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void check(int position) {
        view(position, R.id.check_click_layout).performClick();
        settle();
    }

    /** Each character is one item in order: + masked, - not. */
    private void assertMasked(List<YamAlbumModel> items, String masks) {
        StringBuilder actual = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            actual.append(view(i, R.id.cover_layout).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        assertEquals(masks, actual.toString());
    }

    private static List<String> paths(List<YamAlbumModel> models) {
        List<String> paths = new ArrayList<>();
        for (YamAlbumModel model : models) {
            paths.add(model.getPath());
        }
        return paths;
    }
}
