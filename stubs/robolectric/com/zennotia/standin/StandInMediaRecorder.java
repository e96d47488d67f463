// Stand-in for the device's video recorder (a Robolectric shadow of android.media.MediaRecorder):
// stop writes the sample video that the run names into the output file set on the recorder. As on
// a device, reset forgets the camera, prepare opens the output file, start from the camera needs
// the camera handed in, and stop needs a recording. Everything else is Robolectric's own recorder.
package com.zennotia.standin;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {
    private static File sampleVideo;

    /** The video that each recording gives from now on; null for none. */
    public static void setSampleVideo(File file) {
        sampleVideo = file;
    }

    @Implementation
    @Override
    protected void reset() {
        super.reset();
        setCamera(null);
    }

    @Implementation
    @Override
    protected void prepare() {
        try {
            if (getOutputPath() != null) {
                new RandomAccessFile(getOutputPath(), "rw").close();
            }
        } catch (IOException e) {
            throwChecked(e);
        }
        super.prepare();
    }

    /** MediaRecorder.prepare throws IOException, which Robolectric's prepare does not declare. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwChecked(Throwable e) throws T {
        throw (T) e;
    }

    @Implementation
    @Override
    protected void start() {
        if (getVideoSource() == MediaRecorder.VideoSource.CAMERA && getCamera() == null) {
            throw new IllegalStateException("start failed: the camera is held by the app");
        }
        super.start();
    }

    @Implementation
    @Override
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called while not recording");
        }
        super.stop();
        if (sampleVideo != null && getOutputPath() != null) {
            try {
                Files.copy(sampleVideo.toPath(), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
