/*
 * Robolectric tests for CandooWXModule and the screens it drives, YamTakeActivity and
 * YamMediaActivity, with every event caught by a RecordingCallback. module.open starts the take
 * screen from page; open() builds that screen from the intent and keeps its controller for
 * lifecycle calls. The helpers fill the MediaStore through GalleryProvider, tap grid items and
 * tabs by child index, and read the timer label. They also advance the main looper's clock, which
 * drives the once-a-second timers and the delayed steps. The tests cover permission checks,
 * picking, taking photos and videos, the recording limits, and taking again after the camera was
 * busy.
 */
package com.zennotia.candoosdkwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.zennotia.RecordingCallback;
import com.zennotia.media.R;
import com.zennotia.media.YamMediaActivity;
import com.zennotia.media.take.YamTakeActivity;
import com.zennotia.standin.GalleryProvider;
import com.zennotia.standin.StandInCamera;
import com.zennotia.standin.StandInMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CandooWXModuleTest {
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * The same list the callback fills, so assertions read events directly.
     */
    private final List<JSONObject> events = callback.events;
    private final CandooWXModule module = new CandooWXModule();
    private Activity page;
    private ActivityController<YamTakeActivity> controller;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // The module works through its WXSDKInstance, which wraps page; that is why the started
        // intents are read from page.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    @Test
    public void checkPermissionAnswersAtOnceOrAfterTheSystem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All four permissions are granted, so this answers at once.
        module.checkPermission(callback);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        module.checkPermission(callback);
        // The second check is still waiting for the system, so only the first answer is there.
        assertEquals(1, events.size());
        // 0x20 is the request code, as PermissionManagerTest shows; the camera denial becomes code
        // -1 with the camera message.
        module.onRequestPermissionsResult(0x20, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[{\"code\":0,\"data\":\"\"}, {\"code\":-1,\"data\":\"相机权限被禁止啦！\"}]", events.toString());
    }

    @Test
    public void openPicksTakesAndCloses() throws Exception {
        GalleryProvider.install();
        // Dates 100, 200 and 300; the grid lists the newest first, so position 0 is new.jpg, 1 is
        // clip.mp4 and 2 is old.jpg.
        gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/old.jpg", 100);
        gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/clip.mp4", 200);
        gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/new.jpg", 300);

        YamTakeActivity screen = open();
        tapItem(screen, 0);
        tapItem(screen, 2);
        // Next sends both picked photos as a single onPickerPhoto event and finishes the screen.
        screen.findViewById(R.id.btn_next).performClick();
        assertTrue(screen.isFinishing());
        screen = open();
        tapItem(screen, 1);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("[{\"data\":[\"/sdcard/new.jpg\",\"/sdcard/old.jpg\"],\"type\":\"onPickerPhoto\"}, {\"data\":\"/sdcard/clip.mp4\",\"type\":\"onPickerVideo\"}]", events.toString());

        events.clear();
        screen = open();
        // Tab 2 is the photo camera and tab 1 the video camera. Child 0 of the take view takes a
        // photo, and child 1 starts or stops a recording.
        tab(screen, 2);
        ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(0).performClick();
        idle(300);
        String photo = events.get(0).getString("data");
        assertEquals("onTakePhoto", events.get(0).getString("type"));
        // The photo is saved under Pictures/candoo with a date-and-time name.
        assertTrue(photo.matches(".*/Pictures/candoo/IMG_\\d{8}_\\d{6}\\.png"));
        assertTrue(photo.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        byte[] png = Files.readAllBytes(new File(photo).toPath());
        // Bytes 1 to 3 of a PNG file's signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3));
        assertTrue(screen.isFinishing());

        events.clear();
        screen = open();
        tab(screen, 1);
        View record = ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1);
        record.performClick();
        // 3.5 seconds of looper time run three one-second ticks.
        idle(3500);
        assertEquals("03秒", label(screen));
        record.performClick();
        idle(300);
        assertEquals("onTakeVideo", events.get(0).getString("type"));
        assertTrue(events.get(0).getString("data").matches(".*/Pictures/candoo/VIDEO_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(new File(events.get(0).getString("data")).exists());

        events.clear();
        screen = open();
        tab(screen, 1);
        // The chosen beauty button turns black and the others show white.
        screen.findViewById(R.id.beauty_btn_1).performClick();
        assertEquals(0xFF000000, ((TextView) screen.findViewById(R.id.beauty_btn_1)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(R.id.beauty_btn_3)).getCurrentTextColor());
        screen.findViewById(R.id.btn_switch_camera).performClick();
        // Switching opens camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[{\"data\":\"\",\"type\":\"onCancel\"}]", events.toString());
    }

    @Test
    public void recordingRules() throws Exception {
        YamTakeActivity screen = open();
        tab(screen, 1);
        View record = ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1);
        record.performClick();
        idle(1000);
        record.performClick();
        idle(300);
        // A one-second recording sends no event and leaves the screen open.
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());

        record.performClick();
        // After 21 seconds in all there is still nothing; after 36 the 30-second limit has stopped
        // the recording by itself.
        idle(20000);
        assertTrue(events.isEmpty());
        idle(15000);
        assertEquals("30秒", label(screen));
        assertEquals("onTakeVideo", events.get(0).getString("type"));

        screen = open();
        tab(screen, 2);
        // Pausing the take screen finishes it.
        controller.pause();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mediaActivityStartedByTheAppPicksAndTakes() throws Exception {
        // open is called so that later events reach callback; the intent it started is then taken
        // off the queue unused.
        module.open(new JSONObject(), callback);
        shadowOf(page).getNextStartedActivity();
        GalleryProvider.install();
        gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/one.jpg", 100);
        YamMediaActivity screen = Robolectric.buildActivity(YamMediaActivity.class).setup().get();
        tapItem(screen, 0);
        screen.findViewById(R.id.btn_next).performClick();
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(YamMediaActivity.class).setup().get();
        tab(screen, 2);
        ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(0).performClick();
        idle(1100);
        // This screen saves its photo to a fixed path in external storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "candoo_photo.png");
        assertEquals("PNG", new String(Files.readAllBytes(photo.toPath()), 1, 3));

        File sample = new File(getClass().getResource("/sample.mp4").toURI());
        // The recorder is given the sample file, so the saved video must match it byte for byte.
        StandInMediaRecorder.setSampleVideo(sample);
        screen = Robolectric.buildActivity(YamMediaActivity.class).setup().get();
        tab(screen, 1);
        View record = ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1);
        record.performClick();
        idle(2000);
        record.performClick();
        idle(1100);
        File video = new File(Environment.getExternalStorageDirectory(), "candoo_video.mp4");
        assertTrue(Arrays.equals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(video.toPath())));

        screen = Robolectric.buildActivity(YamMediaActivity.class).setup().get();
        tab(screen, 1);
        ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1).performClick();
        // A recording left running stops at 30 seconds and still sends onTakeVideo for the same
        // fixed path.
        idle(35000);
        assertEquals("30秒", label(screen));
        assertTrue(screen.isFinishing());
        assertEquals("[{\"data\":[\"/sdcard/one.jpg\"],\"type\":\"onPickerPhoto\"}, {\"data\":\"" + photo + "\",\"type\":\"onTakePhoto\"}, "
                + "{\"data\":\"" + video + "\",\"type\":\"onTakeVideo\"}, {\"data\":\"" + video + "\",\"type\":\"onTakeVideo\"}]", events.toString());
        // Every event came through invokeAndKeepAlive, so the callback was never let go.
        assertFalse(callback.released);

        // A recording whose file can't be opened is dropped, and the screen stays.
        assertTrue(video.delete() && video.mkdir());
        screen = Robolectric.buildActivity(YamMediaActivity.class).setup().get();
        tab(screen, 1);
        record = ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1);
        record.performClick();
        idle(2000);
        record.performClick();
        idle(1100);
        assertFalse(screen.isFinishing());
        // Still only the four earlier events.
        assertEquals(4, events.size());
    }

    @Test
    public void busyCameraIsTriedAgain() throws Exception {
        // With the camera busy, the shutter tap on the take screen and the video tab on the media
        // screen can't get a camera yet.
        StandInCamera.setBusy(true);
        YamTakeActivity screen = open();
        tab(screen, 2);
        ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(0).performClick();
        YamMediaActivity media = Robolectric.buildActivity(YamMediaActivity.class).setup().get();
        tab(media, 1);
        StandInCamera.setBusy(false);
        // Once the camera is free, switching cameras and tapping again on each screen must deliver
        // a photo from both.
        screen.findViewById(R.id.btn_switch_camera).performClick();
        ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(0).performClick();
        tab(media, 2);
        ((ViewGroup) media.findViewById(R.id.takeView)).getChildAt(0).performClick();
        idle(1100);
        assertEquals("onTakePhoto onTakePhoto", events.get(0).getString("type") + " " + events.get(1).getString("type"));
    }

    private YamTakeActivity open() {
        module.open(new JSONObject(), callback);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The controller is kept so recordingRules can pause this screen.
        controller = Robolectric.buildActivity(YamTakeActivity.class, intent).setup();
        return controller.get();
    }

    private static void gallery(android.net.Uri uri, String path, long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DATE_ADDED, date);
        values.put(MediaStore.MediaColumns.SIZE, 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private static void tapItem(Activity screen, int position) throws InterruptedException {
        RecyclerView grid = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.albumView)).getChildAt(0);
        // The row may not be bound yet, so this polls up to 200 times, sleeping 10 ms and idling
        // 50 ms each round.
        for (int i = 0; i < 200 && grid.findViewHolderForAdapterPosition(position) == null; i++) {
            Thread.sleep(10);
            idle(50);
        }
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_click_layout).performClick();
    }

    private static void tab(Activity screen, int index) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(index).performClick();
    }

    private static String label(Activity screen) {
        // The timer label is looked up inside the camera layout.
        return ((TextView) screen.findViewById(R.id.camera_layout).findViewById(R.id.timeTextView)).getText().toString();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock ahead and runs each task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
