/*
 * Covers the record-and-clip flow from CandooWXModule.openRecordWithClip through
 * YamRecordClipActivity to the callback, and YamVideoClipManager's trimming on its own. Activities
 * started by the module are launched through Robolectric from the page's next started intent.
 * record presses the take view's video button, advances the clock, and waits for the first
 * callback event. The manager's settings are held in a shared instance, and later opens only
 * replace them with positive values.
 */
package com.zennotia.media.mp4parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.zennotia.RecordingCallback;
import com.zennotia.candoosdkwx.CandooWXModule;
import com.zennotia.media.R;
import com.zennotia.media.YamMediaManager;
import com.zennotia.standin.StandInMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YamRecordClipActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final RecordingCallback callback = new RecordingCallback();
    private final List<JSONObject> events = callback.events;

    @Test
    public void recordsStopsAtMaxTimeAndHandsOnTheClip() throws Exception {
        // The later byte comparison shows that a recording's file has the same content as this
        // sample.
        File sample = new File(getClass().getResource("/sample.mp4").toURI());
        StandInMediaRecorder.setSampleVideo(sample);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CandooWXModule module = new CandooWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page);

        module.openRecordWithClip(JSON.parseObject("{clipTime: 2, maxTime: 5}"), callback);
        // Recording for 6 s with maxTime 5 ends on its own, with no second click. The timer stops
        // at 05, and the clip is cut to the last 2 s.
        YamRecordClipActivity screen = record(page, 6000);
        assertEquals("05秒", ((android.widget.TextView) screen.findViewById(R.id.timeTextView)).getText().toString());
        String clip = events.get(0).getString("data");
        assertEquals("onTakeVideo", events.get(0).getString("type"));
        // The clip is named from the recording's date and time, ends in _clip, and sits under
        // Pictures/candoo.
        assertTrue(clip.matches(".*/Pictures/candoo/VIDEO_\\d{8}_\\d{6}_clip\\.mp4"));
        assertEquals(2.0, seconds(clip), 0.1);
        assertTrue(screen.isFinishing());

        events.clear();
        module.openRecordWithClip(JSON.parseObject("{clipTime: 10}"), callback);
        record(page, 2500);
        // With clipTime 10 the video is handed on whole, byte for byte the same as the sample.
        assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(new File(events.get(0).getString("data")).toPath()));

        events.clear();
        // Null options still open the screen; closing it reports onCancel.
        module.openRecordWithClip(null, callback);
        screen = Robolectric.buildActivity(YamRecordClipActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("onCancel", events.get(0).getString("type"));
        // Cancelling leaves the callback's released flag false.
        assertFalse(callback.released);
    }

    @Test
    public void clipKeepsTheLastSecondsFromASyncSampleOrTheWholeVideo() throws Exception {
        File video = folder.newFile("video.mp4");
        Files.copy(getClass().getResourceAsStream("/sample.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        YamVideoClipManager manager = YamVideoClipManager.getInstance();
        manager.clipTime = 2;
        String clip = manager.clip(video.getPath());
        // The clip is written next to the source with _clip added before the extension.
        assertEquals(new File(folder.getRoot(), "video_clip.mp4").getPath(), clip);
        assertEquals(2.0, seconds(clip), 0.1);
        for (Track track : MovieCreator.build(clip).getTracks()) {
            if (track.getSyncSamples() != null) {
                // Every track that has sync samples starts the clip on one, so its first sample is
                // a sync sample.
                assertEquals(1, track.getSyncSamples()[0]);
            }
        }
        manager.clipTime = 5;
        // When clipTime reaches the video's length, clip returns the input path and writes no new
        // file.
        assertEquals(video.getPath(), manager.clip(video.getPath()));
    }

    @Test
    public void onlyPositiveSettingsOverrideTheEarlierOnes() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        YamMediaManager.getInstance().openRecordWithClip(page, JSON.parseObject(
                "{clipTime: 3, maxTime: 20, autoFocusTime: 1500, width: 640, height: 480, bitRate: 9000}"), null);
        // Values of zero or below are ignored, so all six settings keep the values from the first
        // call.
        YamMediaManager.getInstance().openRecordWithClip(page, JSON.parseObject(
                "{clipTime: 0, maxTime: -1, autoFocusTime: 0, width: -640, height: 0, bitRate: -1}"), null);
        YamVideoClipManager manager = YamVideoClipManager.getInstance();
        assertEquals("3 20 1500 640 480 9000", manager.clipTime + " " + manager.maxTime + " " + manager.autoFocusTime + " "
                + manager.width + " " + manager.height + " " + manager.bitRate);
    }

    private YamRecordClipActivity record(Activity page, long millis) throws InterruptedException {
        YamRecordClipActivity screen = Robolectric.buildActivity(YamRecordClipActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // record assumes a 5 s limit: a shorter run is stopped with a second click, while a longer
        // one stops by itself.
        if (millis < 5000) {
            ((ViewGroup) screen.findViewById(R.id.takeView)).getChildAt(1).performClick();
        }
        // Clip work finishes off the main thread, so this polls for up to about 3 s until the
        // callback has recorded an event.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private static double seconds(String path) throws Exception {
        double seconds = 0;
        Movie movie = MovieCreator.build(path);
        for (Track track : movie.getTracks()) {
            // The movie's length is taken as its longest track: the duration divided by that
            // track's timescale.
            seconds = Math.max(seconds, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        return seconds;
    }
}
