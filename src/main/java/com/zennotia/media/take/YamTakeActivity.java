/*
 * Hosts a screen with an album tab and a camera tab, and reports the chosen or captured media back
 * through YamMediaManager events before finishing. Camera frames go from CameraLoader into
 * GPUImage, through a filter group that ends with a GPUImageMovieWriter, so the recorded video
 * shows the same beauty effect as the preview. The camera is created lazily the first time a
 * camera tab is chosen, and then follows onResume/onPause. Recording is driven by YamMediaTakeView
 * callbacks and a one-second timer that stops the recording at 30 seconds.
 */
package com.zennotia.media.take;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotia.media.R;
import com.zennotia.media.TimeTaskHandler;
import com.zennotia.media.YamMediaManager;
import com.zennotia.media.album.YamAlbumManager;
import com.zennotia.media.album.YamAlbumModel;
import com.zennotia.media.album.YamAlbumView;
import com.zennotia.media.view.YamMediaTabView;
import com.zennotia.media.view.YamMediaTakeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.MagicBeautyFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.utils.CameraHelper;

/**
 * Registered as the OnTakeListener of mTakeView, which calls onTakeVideo with true or false and
 * onTakePhoto.
 */
public class YamTakeActivity extends AppCompatActivity implements YamMediaTakeView.OnTakeListener {

    /**
     * Type codes passed to getOutputMediaFile and compared with YamAlbumModel.getType() when the
     * album selection is confirmed.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private CameraHelper mCameraHelper;
    /**
     * Stays null until a camera tab is first selected in setupTabView, which is why onResume and
     * onPause check for null.
     */
    private CameraLoader mCamera;
    private GPUImage mGPUImage;
    private MagicBeautyFilter mBeautyFilter;
    private GPUImageMovieWriter mMovieWriter;

    /**
     * Used only by CameraLoader for its repeating autofocus; mHandler below drives the record
     * timer and the delayed finish calls.
     */
    private TimeTaskHandler taskHandler = new TimeTaskHandler();

    private boolean mIsRecording = false;
    private String mVideoPath = null;
    /**
     * Whole seconds recorded so far, counted by mTimeRunnable; stopRecord reads it to decide
     * whether the video is reported.
     */
    private int mTimeCount = 0;
    private TimeTaskHandler mHandler = new TimeTaskHandler();

    /**
     * Each tick adds one second and shows it, then either reschedules itself or, on the 30th tick,
     * stops recording instead of rescheduling.
     */
    private Runnable mTimeRunnable = new Runnable() {

        @Override
        public void run() {
            mTimeCount++;
            // Two-digit seconds, e.g. a count of 7 shows "07秒".
            mTimeTextView.setText(String.format("%02d秒", mTimeCount));
            if (mTimeCount >= 30) {
                stopRecord();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private LinearLayout mAlbumLayout = null;
    private TextView mBtnNext = null;
    private YamAlbumView mAlbumView = null;

    private RelativeLayout mCameraLayout = null;
    private YamMediaTabView mTabView = null;
    private YamMediaTakeView mTakeView = null;
    private TextView mTimeTextView = null;
    private ImageView mBeautyView = null;
    private ImageView mSwitchCameraView = null;

    private GLSurfaceView mRecorderSurfaceView = null;
    private LinearLayout mCameraBottomLayout = null;
    private RelativeLayout mBeautyPopLayout = null;
    private List<TextView> mBeautyBtns = new ArrayList<>();
    /**
     * Current level from 1 to 5, matching the button tags set in setupBeautyViews; the click
     * handler uses mBeautyLevel - 1 to find the button that is shown as checked, so the initial 4
     * marks the fourth button.
     */
    private int mBeautyLevel = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take);

        // setupCameraViews must run before setupTabView and setupBeautyViews, whose listeners use
        // mCameraLayout, mTakeView and mCameraBottomLayout.
        setupAlbums();

        setupCameraViews();

        setupCloseView();

        setupTabView();

        setupBeautyViews();

        // Creates mGPUImage, the filters and mCameraHelper that CameraLoader needs; the camera
        // itself is not opened until a camera tab is selected.
        setupBeautyCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mCamera is null while only the album tab has been shown.
        if (mCamera != null) {
            mCamera.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera before anything else so another app can open it while this one is
        // paused.
        if (mCamera != null) {
            mCamera.onPause();
        }

        // A recording in progress is ended through the same path as the stop button, so the UI is
        // reset and a recording longer than one second is reported. If the camera view is showing
        // but nothing is recording, the activity closes; on the album tab it stays open.
        if (mIsRecording) {
            onTakeVideo(false);
        } else {
            if (mCameraLayout.getVisibility() == View.VISIBLE) {
                this.finish();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mMovieWriter.onDestroy();
    }

    @Override
    public void onTakeVideo(boolean isTaking) {
        // The tab bar is hidden while recording so the user can't switch to the album
        // mid-recording.
        mTabView.setVisibility(isTaking ? View.GONE : View.VISIBLE);

        if (isTaking) {
            mBeautyView.setVisibility(View.GONE);
            mSwitchCameraView.setVisibility(View.GONE);
            mTimeTextView.setVisibility(View.VISIBLE);
            startRecord();

            // The first tick comes one second after the start, so the label shows "01秒" after the
            // first full second.
            mHandler.postDelayed(mTimeRunnable, 1000);
        } else {
            mBeautyView.setVisibility(View.VISIBLE);
            mSwitchCameraView.setVisibility(View.VISIBLE);
            // The timer is removed before stopRecord so no later tick can call stopRecord a second
            // time.
            mHandler.removeCallback(mTimeRunnable);
            mTimeTextView.setText("00秒");
            mTimeTextView.setVisibility(View.GONE);
            stopRecord();
            // Reset only after stopRecord, because stopRecord checks mTimeCount to decide whether
            // to report the video.
            mTimeCount = 0;
        }
    }

    @Override
    public void onTakePhoto() {
        takePicture();
    }

    private void setupAlbums() {
        mAlbumLayout = (LinearLayout) findViewById(R.id.album_layout);
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mAlbumView = (YamAlbumView) findViewById(R.id.albumView);
        mAlbumView.setOnCheckedChangedListener(new YamAlbumView.OnCheckedChangedListener() {
            @Override
            public void onChanged(List<YamAlbumModel> models) {
                // The next button is enabled only while at least one model is selected.
                mBtnNext.setEnabled(models.size() > 0);
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<YamAlbumModel> models = mAlbumView.getSelectedModels();
                if (models != null && models.size() > 0) {
                    YamAlbumModel firstModel = models.get(0);
                    // The type of the first selected model picks the event. For images every
                    // selected path is sent as a list; for a video only the first path is sent.
                    // Any non-empty selection closes the activity.
                    if (firstModel.getType() == MEDIA_TYPE_IMAGE) {
                        List list = new ArrayList();
                        for (YamAlbumModel model : models) {
                            list.add(model.getPath());
                        }

                        YamMediaManager.getInstance().onEventNotify("onPickerPhoto", list);
                    } else if (firstModel.getType() == MEDIA_TYPE_VIDEO) {
                        YamMediaManager.getInstance().onEventNotify("onPickerVideo", firstModel.getPath());
                    }

                    YamTakeActivity.this.finish();
                }

            }
        });
    }

    private void setupCameraViews() {
        mCameraLayout = (RelativeLayout) findViewById(R.id.camera_layout);
        // Tapping the camera area hides the beauty popup that btn_beauty opens.
        mCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeautyPopLayout.setVisibility(View.GONE);
            }
        });
        mCameraBottomLayout = (LinearLayout) findViewById(R.id.camera_bottom_layoout);

        mRecorderSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);

        mBeautyView = (ImageView) findViewById(R.id.btn_beauty);
        mBeautyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeautyPopLayout.setVisibility(View.VISIBLE);
            }
        });

        mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
        mSwitchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCamera.switchCamera();
            }
        });

        mTakeView = (YamMediaTakeView) findViewById(R.id.takeView);
        mTakeView.setOnTakeListener(this);
        mTimeTextView = (TextView) findViewById(R.id.timeTextView);
    }

    private void setupTabView() {
        mTabView = (YamMediaTabView) findViewById(R.id.tabView);
        mTabView.setOnTabItemChangedListener(new YamMediaTabView.OnTabItemChangedListener() {
            @Override
            public void onTabItemChaged(int index) {
                // Index 0 shows the album; any other index shows the camera and is passed on as
                // the take type, with the bottom layout shown only for index 2. The first camera
                // tab creates CameraLoader and opens the camera at once, since onResume has
                // already run.
                if (index == 0) {
                    mAlbumLayout.setVisibility(View.VISIBLE);
                    mCameraLayout.setVisibility(View.GONE);
                } else {
                    mAlbumLayout.setVisibility(View.GONE);
                    mCameraLayout.setVisibility(View.VISIBLE);

                    mTakeView.setTakeType(index);
                    mCameraBottomLayout.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
                    if (mCamera == null) {
                        mCamera = new CameraLoader();
                        mCamera.onResume();
                    }
                }
            }
        });
    }

    private void setupCloseView() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YamTakeActivity.this.finish();
                // Closing sends onCancel with an empty payload.
                YamMediaManager.getInstance().onEventNotify("onCancel", "");
            }
        });
    }

    private void setupBeautyViews() {
        mBeautyPopLayout = (RelativeLayout) findViewById(R.id.pop_beauty_layout);
        // Five level buttons; their position in this array plus one becomes the level stored in
        // each tag.
        Integer[] beautyBtnIds = new Integer[] { R.id.beauty_btn_0, R.id.beauty_btn_1, R.id.beauty_btn_2, R.id.beauty_btn_3, R.id.beauty_btn_4 };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView btn = (TextView) v;
                // The tag is the Integer set in the loop below, so this unboxes to a level from 1
                // to 5.
                int beautyLevel = (int) btn.getTag();

                if (mBeautyLevel != beautyLevel) {
                    btn.setTextColor(Color.BLACK);
                    btn.setBackgroundResource(R.drawable.yam_beauty_btn_checked_bg);

                    // The previously checked button sits at index level - 1, e.g. level 4 gives
                    // index 3.
                    TextView oldBtn = mBeautyBtns.get(mBeautyLevel - 1);
                    oldBtn.setTextColor(Color.WHITE);
                    oldBtn.setBackgroundResource(R.drawable.yam_beauty_btn_bg);

                    mBeautyLevel = beautyLevel;

                    // The group is rebuilt on every change. Level 1 leaves out the beauty filter
                    // so only the writer remains; levels 2 to 5 set the filter strength first,
                    // e.g. tapping the third button applies level 3.
                    GPUImageFilterGroup group = new GPUImageFilterGroup();

                    if (mBeautyLevel > 1) {
                        mBeautyFilter.setBeautyLevel(mBeautyLevel);
                        group.addFilter(mBeautyFilter);
                    }

                    // The movie writer stays last so it records the frames after the beauty filter
                    // has run.
                    group.addFilter(mMovieWriter);
                    mGPUImage.setFilter(group);
                }
            }
        };

        for (int i = 0; i < beautyBtnIds.length; i++) {
            TextView btn = (TextView) YamTakeActivity.this.findViewById(beautyBtnIds[i]);
            // Tags are 1 to 5 for i from 0 to 4.
            btn.setTag(i + 1);
            btn.setOnClickListener(clickListener);
            mBeautyBtns.add(btn);
        }
    }

    private void setupBeautyCamera() {
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));

        mBeautyFilter = new MagicBeautyFilter(this);
        mMovieWriter = new GPUImageMovieWriter();

        // Clears any still image so GPUImage renders only camera frames.
        mGPUImage.deleteImage();
        // The starting group has the beauty filter followed by the writer, the same order the
        // level buttons rebuild.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(mBeautyFilter);
        group.addFilter(mMovieWriter);

        mGPUImage.setFilter(group);

        mCameraHelper = new CameraHelper(this);
    }

    private void takePicture() {
        // Returns quietly when the camera failed to open; see getCameraInstance.
        if (mCamera.mCameraInstance == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();

        // Sets the JPEG rotation: 270 degrees for any camera that is not front-facing, 90 for the
        // front one.
        if (mCamera.mCurrentCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            parameters.setRotation(270);
        } else {
            parameters.setRotation(90);
        }
        mCamera.mCameraInstance.setParameters(parameters);
        // Recomputes the preview orientation from the current screen rotation before the capture.
        mCamera.setDisplayOrientation();

        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The path is used for its file name, as the key passed to the album and as the
                // event payload; it is null when the directory can't be created.
                final String pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                if (pictureFile == null) {
                    Log.d("ASDF", "Error creating media file, check storage permissions");
                    return;
                }

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
                // Stops continuous rendering of the preview once the shot is taken.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                // Keeps only the last path segment, e.g. ".../candoo/IMG_x.png" gives "IMG_x.png",
                // which saveToPictures writes under a "candoo" folder.
                String filename = pictureFile.substring(pictureFile.lastIndexOf(File.separator) + 1);

                mGPUImage.saveToPictures(bitmap, "candoo", filename, new GPUImage.OnPictureSavedListener() {

                    @Override
                    public void onPictureSaved(Uri uri) {
                        // After saving, waits 250 ms on mHandler before updating the album,
                        // sending onTakePhoto and closing.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                YamAlbumManager.getInstance().updateMedia(YamTakeActivity.this, pictureFile);
                                YamMediaManager.getInstance().onEventNotify("onTakePhoto", pictureFile);

                                YamTakeActivity.this.finish();
                            }
                        }, 250);
                    }
                });
            }
        });
    }

    private void startRecord() {
        mIsRecording = true;

        // The name has one-second resolution, so two recordings started in the same second get the
        // same path.
        mVideoPath = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        // The writer encodes at 540 by 960.
        mMovieWriter.startRecording(mVideoPath, 540, 960);
    }

    private void stopRecord() {
        mIsRecording = false;
        mMovieWriter.stopRecording();
        // Only recordings with at least two timer ticks are reported; shorter ones are stopped and
        // the activity stays open. E.g. stopping after 1.5 seconds leaves a count of 1, so nothing
        // is sent.
        if (mTimeCount > 1) {
            YamAlbumManager.getInstance().updateMedia(YamTakeActivity.this, mVideoPath);

            // The 250 ms delay separates the album update from the onTakeVideo event and the
            // finish.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    YamMediaManager.getInstance().onEventNotify("onTakeVideo", mVideoPath);

                    YamTakeActivity.this.finish();
                }
            }, 250);
        }
    }

    /**
     * Builds a path in the public Pictures/candoo folder and creates the folder if needed, but not
     * the file. Returns null when the folder can't be made or the type is neither image nor video;
     * e.g. type 2 gives ".../candoo/VIDEO_<stamp>.mp4".
     */
    public static String getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "candoo");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("candoo", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".png");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VIDEO_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile.getAbsolutePath();
    }

    /**
     * Owns the single open Camera; mCurrentCameraId survives pause and resume, so resuming reopens
     * the camera last chosen.
     */
    private class CameraLoader implements Camera.AutoFocusCallback {

        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        /**
         * Forms a focus loop with onAutoFocus: each focus result schedules this runnable two
         * seconds later, and it starts the next focus, until releaseCamera removes the pending
         * run.
         */
        private Runnable mAutoFocusRunnable = new Runnable() {
            @Override
            public void run() {
                mCameraInstance.autoFocus(CameraLoader.this);
            }
        };

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the available ids, e.g. with two cameras 0 goes to 1 and 1 goes back
            // to 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            // Continuous picture focus is used only where the device lists it; otherwise the
            // default mode stays.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // A fixed 1280 by 720 picture size is requested on every camera.
            parameters.setPictureSize(1280, 720);

            mCameraInstance.setParameters(parameters);

            int orientation = mCameraHelper.getCameraDisplayOrientation(YamTakeActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // The front camera is flipped horizontally so the preview behaves like a mirror.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);

            // Starts the focus loop described at mAutoFocusRunnable.
            mCameraInstance.autoFocus(this);
        }

        private void setDisplayOrientation() {
            int degrees = 0;
            // Maps the screen rotation constant to degrees, leaving 0 for any value not listed.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCurrentCameraId, info);

            // For example, a front camera mounted at 270 on an unrotated screen gives (270 + 0) %
            // 360 = 270, then 360 - 270 = 90. A back camera at 90 with the screen turned 90 gives
            // (90 - 90 + 360) % 360 = 0.
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }

            // Skipped when no camera is open, though the angle is still computed.
            if (mCameraInstance != null) {
                mCameraInstance.setDisplayOrientation(result);
            }
        }

        /**
         * Returns null when opening the camera throws, e.g. while another app holds it. The camera
         * then stays closed, and taking a picture does nothing, until the next resume or switch.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            // The pending focus run is removed even when no camera is open, so it can't call
            // autoFocus on a released camera.
            taskHandler.removeCallback(mAutoFocusRunnable);
            if (mCameraInstance == null) {
                return;
            }
            // Focus and preview are stopped and the preview callback is cleared before release, so
            // nothing reaches the released Camera.
            mCameraInstance.cancelAutoFocus();
            mCameraInstance.stopPreview();
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            // Nulling the field makes later releases and the null check in takePicture treat the
            // camera as closed.
            mCameraInstance = null;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Reschedules whether or not focus succeeded, which keeps the loop running every two
            // seconds.
            taskHandler.postDelayed(mAutoFocusRunnable, 2000);
        }
    }
}
