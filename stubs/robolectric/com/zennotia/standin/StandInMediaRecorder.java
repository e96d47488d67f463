// Stand-in for the device's video recorder (a Robolectric shadow of android.media.MediaRecorder):
// stop writes the sample video that the run names into the output file set on the recorder.
// Everything else is Robolectric's own recorder.
package com.zennotia.standin;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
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
    protected void stop() {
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
