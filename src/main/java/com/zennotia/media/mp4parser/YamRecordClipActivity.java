/*
 * Records a video from the back camera with MediaRecorder, then cuts it to its last seconds and
 * reports the result. onResume opens the camera, starts the preview and starts an autofocus loop
 * that reposts itself; onPause tears all of that down and stops any recording in progress. A tap
 * on the take view calls startRecord, which unlocks the camera for a new MediaRecorder and starts
 * a once-a-second counter. A second tap, or the counter reaching maxTime, calls stopRecord.
 * stopRecord locks the camera again and clips the file on a worker thread; then, on the UI thread,
 * it adds the file to the album, sends onTakeVideo and finishes.
 */
package com.zennotia.media.mp4parser;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zennotia.media.R;
import com.zennotia.media.TimeTaskHandler;
import com.zennotia.media.YamMediaManager;
import com.zennotia.media.album.YamAlbumManager;
import com.zennotia.media.camera.AutoFitSurfaceView;
import com.zennotia.media.take.YamTakeActivity;
import com.zennotia.media.view.YamMediaTakeView;

import java.io.IOException;

/**
 * 录制并裁剪视频
 *
 * Records with the camera and MediaRecorder at YamVideoClipManager's size and bit rate, stops on a
 * second tap or after maxTime seconds, and hands on the recording's last clipTime seconds.
 */
public class YamRecordClipActivity extends AppCompatActivity {
	/**
	 * Seconds counted since the recording started, raised by mTimeRunnable and shown in
	 * mTimeTextView.
	 */
	private int mTimeCount = 0;
	private TimeTaskHandler mHandler = new TimeTaskHandler();
	/**
	 * Ticks once a second while recording and shows the count as two digits, so 3 becomes "03秒".
	 * With maxTime 30, the 30th tick calls stopRecord instead of posting itself again.
	 */
	private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			mTimeCount ++;
			mTimeTextView.setText(String.format("%02d秒", mTimeCount));
			
			if(mTimeCount >= YamVideoClipManager.getInstance().maxTime) {
				stopRecord();
			}
			else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * Focuses again every autoFocusTime ms while the screen shows.
	 */
	private TimeTaskHandler mFocusHandler = new TimeTaskHandler();
	private Runnable mAutoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// Passing null starts a focus pass with no callback for its result.
			mCamera.autoFocus(null);
			mFocusHandler.postDelayed(this, YamVideoClipManager.getInstance().autoFocusTime);
		}
	};
	
	private Camera mCamera = null;
	private MediaRecorder mMediaRecorder = null;
	private String mVideoPath = null;
	
	private AutoFitSurfaceView mRecorderSurfaceView = null;
	private TextView mTimeTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_clip);
		
		YamVideoClipManager manager = YamVideoClipManager.getInstance();
		mRecorderSurfaceView = (AutoFitSurfaceView)findViewById(R.id.sv_recorder_surface);
		// Portrait, as the camera's display orientation is 90 degrees.
		mRecorderSurfaceView.setAspectRatio(manager.height, manager.width);
		mTimeTextView = (TextView)findViewById(R.id.timeTextView);
		
		YamMediaTakeView takeView = (YamMediaTakeView)findViewById(R.id.takeView);
		takeView.setTakeType(YamMediaTakeView.TYPE_TAKE_VIDEO);
		takeView.setOnTakeListener(new YamMediaTakeView.OnTakeListener() {
			@Override
			public void onTakePhoto() {
			
			}
			
			@Override
			public void onTakeVideo(boolean isStart) {
				if(isStart) {
					startRecord();
				}
				else {
					stopRecord();
				}
			}
		});
		
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				YamRecordClipActivity.this.finish();
				YamMediaManager.getInstance().onEventNotify("onCancel", "");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Opened here so that each onResume pairs with the release in onPause.
		mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(mRecorderSurfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
		// Runs the first focus pass at once; the runnable then reposts itself every autoFocusTime
		// ms until onPause removes it.
		mFocusHandler.post(mAutoFocusRunnable);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// A recording cut short by leaving the screen is dropped, as on YamMediaActivity.
		if(mMediaRecorder != null) {
			// Removes the pending tick so the counter stops along with the recorder.
			mHandler.removeCallback(mTimeRunnable);
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		
		// The focus loop must stop before release, because its next run calls autoFocus on
		// mCamera, which is null after this method.
		mFocusHandler.removeCallbacks();
		mCamera.cancelAutoFocus();
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}
	
	/**
	 * 开始录制
	 */
	private void startRecord() {
		YamVideoClipManager manager = YamVideoClipManager.getInstance();
		mVideoPath = YamTakeActivity.getOutputMediaFile(YamTakeActivity.MEDIA_TYPE_VIDEO);
		// MediaRecorder can only take the camera once it is unlocked; stopRecord locks it again.
		mCamera.unlock();
		
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		// MediaRecorder needs this order: sources first, then output format, then encoders, size,
		// bit rate and file. prepare comes only after all of them.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// Matches the 90-degree preview so the saved file plays in portrait.
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// The size is given landscape-first; with the defaults that is 1280 by 720 at 1280*720*10
		// = 9,216,000 bits per second.
		mMediaRecorder.setVideoSize(manager.width, manager.height);
		mMediaRecorder.setVideoEncodingBitRate(manager.bitRate);
		mMediaRecorder.setOutputFile(mVideoPath);
		mMediaRecorder.setPreviewDisplay(mRecorderSurfaceView.getHolder().getSurface());
		
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mTimeTextView.setVisibility(View.VISIBLE);
		// The first tick comes one second after the start, so the label reads 01秒 after one second
		// of recording.
		mHandler.postDelayed(mTimeRunnable, 1000);
	}
	
	/**
	 * 结束录制，裁剪后通知
	 *
	 * The clip is cut on its own thread. If it cannot be cut, the whole recording is handed on.
	 */
	private void stopRecord() {
		// Returns early on a second stop, for example a tap after maxTime has already stopped the
		// recording, or a tap after onPause has released the recorder.
		if(mMediaRecorder == null) {
			return;
		}
		
		mHandler.removeCallback(mTimeRunnable);
		mMediaRecorder.stop();
		mMediaRecorder.release();
		mMediaRecorder = null;
		// Takes the camera back from MediaRecorder so the preview can keep using it and onPause
		// can release it.
		mCamera.lock();
		
		// Captured in a final local so the worker thread reads the path of the recording that just
		// ended.
		final String videoPath = mVideoPath;
		// Parsing and rewriting the MP4 is slow file work, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String clipPath = videoPath;
				try {
					clipPath = YamVideoClipManager.getInstance().clip(videoPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				final String path = clipPath;
				// The album update, the event and finish all touch the activity, so they run on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						YamAlbumManager.getInstance().updateMedia(YamRecordClipActivity.this, path);
						YamMediaManager.getInstance().onEventNotify("onTakeVideo", path);
						YamRecordClipActivity.this.finish();
					}
				});
			}
		}).start();
	}
}
