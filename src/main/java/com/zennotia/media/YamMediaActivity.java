/*
 * Hosts a picker screen where tab 0 shows an album and the other tabs show a camera preview on a
 * surface. The preview is reopened on tab change, camera switch, resume and surface creation.
 * Photos are saved as a PNG, and videos are recorded to a fixed MP4 path, with a once-per-second
 * timer that stops at 30 seconds. Results go to YamMediaManager.onEventNotify, and the activity
 * then finishes. mCamera, mMediaRecorder and mSurfaceHolder are shared between these paths, and
 * recording needs the camera opened by the preview.
 */
package com.zennotia.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotia.media.album.YamAlbumManager;
import com.zennotia.media.album.YamAlbumModel;
import com.zennotia.media.album.YamAlbumView;
import com.zennotia.media.camera.AutoFitSurfaceView;
import com.zennotia.media.view.YamMediaTabView;
import com.zennotia.media.view.YamMediaTakeView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YamMediaActivity extends AppCompatActivity {
	/**
	 * 1280x720 is used for the preview, picture and video sizes; the surface ratio is given as
	 * height then width because the display is rotated 90 degrees into portrait.
	 */
	private static final int HEIGHT = 720;
	private static final int WIDTH = 1280;
	private static final int REQ_CODE_ALBUM = 101;
	
	private int mTimeCount = 0;
	/**
	 * Holds the timer ticks and the delayed finish runnables.
	 */
	private TimeTaskHandler mHandler = new TimeTaskHandler();
	/**
	 * Each tick adds one second and shows it, for example "01秒" after the first second. It reposts
	 * itself until the count reaches 30 and then stops the recording.
	 */
	private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			mTimeCount ++;
			mTimeTextView.setText(String.format("%02d秒", mTimeCount));
			
			if(mTimeCount >= 30) {
				stopRecord();
			}
			else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};
	private Camera mCamera = null;
	/**
	 * Toggled by switchCamera; startCameraPreview and startRecord read it to pick the rotation.
	 */
	private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	
	private LinearLayout mAlbumLayout = null;
	private TextView mBtnNext = null;
	private YamAlbumView mAlbumView = null;
	private RelativeLayout mCameraLayout = null;
	private YamMediaTabView mTabView = null;
	private YamMediaTakeView mTakeView = null;
	private TextView mTimeTextView = null;
	private ImageView mSwitchCameraView = null;
	private AutoFitSurfaceView mRecorderSurfaceView = null;
	private LinearLayout mCameraBottomLayout = null;
	
	private MediaRecorder mMediaRecorder = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	private String mVideoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);
		// A single fixed file on external storage, so each recording overwrites the last one.
		mVideoPath = Environment.getExternalStorageDirectory() + "/candoo_video.mp4";
		
		setupAlbums();
		setupCameraViews();
		setupCloseView();
		setupTabView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On first launch surfaceCreated starts the preview; here it only restarts when a surface
		// already exists.
		if(mSurfaceHolder != null) {
			startCameraPreview();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// An active recorder is stopped and released before the camera it was given is released
		// below.
		if(mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		
		stopCamreaPreview();
	}
	
	/**
	 * 设置相册
	 */
	private void setupAlbums() {
		mAlbumLayout = (LinearLayout)findViewById(R.id.album_layout);
		mBtnNext = (TextView)findViewById(R.id.btn_next);
		mAlbumView = (YamAlbumView)findViewById(R.id.albumView);
		mAlbumView.setOnCheckedChangedListener(new YamAlbumView.OnCheckedChangedListener() {
			@Override
			public void onChanged(List<YamAlbumModel> models) {
				// Next is enabled only while at least one item is selected.
				mBtnNext.setEnabled(models.size() > 0);
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<YamAlbumModel> models = mAlbumView.getSelectedModels();
				
				if(models != null && models.size() > 0) {
					// The first selection's type chooses the event. Type 1 sends every selected
					// path as a list under onPickerPhoto. Type 2 sends only the first path under
					// onPickerVideo. Any other type sends nothing, but the activity still
					// finishes.
					YamAlbumModel model = models.get(0);
					
					if(model.getType() == 1) {
						List<String> temps = new ArrayList<>();
						
						for(YamAlbumModel temp : models) {
							temps.add(temp.getPath());
						}
						
						YamMediaManager.getInstance().onEventNotify("onPickerPhoto", temps);
					}
					else if(model.getType() == 2){
						YamMediaManager.getInstance().onEventNotify("onPickerVideo", model.getPath());
					}
					
					YamMediaActivity.this.finish();
				}
			}
		});
	}
	
	
	/**
	 * 设置摄像头视图
	 */
	private void setupCameraViews() {
		mCameraLayout = (RelativeLayout)findViewById(R.id.camera_layout);
		mCameraBottomLayout = (LinearLayout)findViewById(R.id.camera_bottom_layoout);
		mRecorderSurfaceView = (AutoFitSurfaceView)findViewById(R.id.sv_recorder_surface);
		mRecorderSurfaceView.setAspectRatio(HEIGHT, WIDTH);
		mRecorderSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				// Stored so that onResume and switchCamera can tell whether a surface exists.
				YamMediaActivity.this.mSurfaceHolder = surfaceHolder;
				startCameraPreview();
				
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
				
			}
			
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				YamMediaActivity.this.mSurfaceHolder = null;
				
			}
		});
		
		mSwitchCameraView = (ImageView)findViewById(R.id.btn_switch_camera);
		mSwitchCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchCamera();
			}
		});
		
		mTakeView = (YamMediaTakeView)findViewById(R.id.takeView);
		mTakeView.setOnTakeListener(new YamMediaTakeView.OnTakeListener() {
			@Override
			public void onTakeVideo(boolean isRecording) {
				// While recording, the tabs and the switch button are hidden, so the camera cannot
				// be swapped mid-recording; the first timer tick comes one second after start.
				mTabView.setVisibility(isRecording ? View.GONE : View.VISIBLE);
				
				if(isRecording) {
					mSwitchCameraView.setVisibility(View.GONE);
					mTimeTextView.setVisibility(View.VISIBLE);
					startRecord();
					mHandler.postDelayed(mTimeRunnable, 1000);
				}
				else {
					mSwitchCameraView.setVisibility(View.VISIBLE);
					// The timer is cancelled before stopping, and the count is reset so the next
					// recording starts from zero.
					mHandler.removeCallback(mTimeRunnable);
					mTimeTextView.setText("00秒");
					mTimeTextView.setVisibility(View.GONE);
					stopRecord();
					mTimeCount = 0;
				}
			}
			
			@Override
			public void onTakePhoto() {
				takePicture();
			}
		});
		
		mTimeTextView = (TextView)findViewById(R.id.timeTextView);
	}
	
	/**
	 * 设置关闭视图
	 */
	private void setupCloseView() {
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				YamMediaActivity.this.finish();
				// onCancel is sent with an empty string as its payload.
				YamMediaManager.getInstance().onEventNotify("onCancel", "");
			}
		});
	}
	
	/**
	 * 设置TAB
	 */
	private void setupTabView() {
		mTabView = (YamMediaTabView)findViewById(R.id.tabView);
		mTabView.setOnTabItemChangedListener(new YamMediaTabView.OnTabItemChangedListener() {
			@Override
			public void onTabItemChaged(int index) {
				// Index 0 shows the album. Any other index shows the camera, passes the index to
				// the take view and the surface view, shows the bottom layout only for index 2,
				// and reopens the preview.
				if(index == 0) {
					mAlbumLayout.setVisibility(View.VISIBLE);
					mCameraLayout.setVisibility(View.GONE);
				}
				else {
					mAlbumLayout.setVisibility(View.GONE);
					mCameraLayout.setVisibility(View.VISIBLE);
					mTakeView.setTakeType(index);
					mRecorderSurfaceView.setScaleType(index);
					mCameraBottomLayout.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
					startCameraPreview();
				}
			}
		});
	}
	
    /**
     *  开启预览
     */
    private void startCameraPreview() {
	    // Any camera this activity already holds is released first, so opening again does not
	    // collide with it.
	    stopCamreaPreview();
	
	    // A camera that another app holds can't be opened; it is tried again on the next tab,
	    // switch or resume.
	    try {
		    mCamera = Camera.open(mCameraId);
	    } catch (RuntimeException e) {
		    e.printStackTrace();
		    return;
	    }
	    Camera.Parameters parameter = mCamera.getParameters();
		// Sets the rotation of captured pictures: 270 for the front camera, 90 for the back; the
		// on-screen orientation below is 90 for both.
		if(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			parameter.setRotation(270);
		}
		else {
			parameter.setRotation(90);
		}

	    parameter.setPreviewSize(WIDTH, HEIGHT);
	    parameter.setPictureSize(WIDTH, HEIGHT);
	    
	    mCamera.setParameters(parameter);
	    mCamera.setDisplayOrientation(90);
	    
	    try {
	    	// If attaching the surface fails, the preview is still started.
	    	mCamera.setPreviewDisplay(mRecorderSurfaceView.getHolder());
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    mCamera.startPreview();
	    // Runs a one-shot focus with no callback.
	    mCamera.autoFocus(null);
    }
	
    /**
     * 停止预览
     */
    private void stopCamreaPreview() {
	    if(mCamera != null) {
		    // After release the field is nulled, so takePicture, startRecord and a later stop see
		    // no camera.
		    mCamera.cancelAutoFocus();
		    mCamera.setPreviewCallback(null);
		    mCamera.stopPreview();
		    mCamera.release();
		    mCamera = null;
	    }
    }
    
    /**
     * 切换摄像头
     */
    private void switchCamera() {
    	// Acts only while the surface exists, flipping between the back and front cameras.
    	if(mSurfaceHolder != null) {
		    if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			    mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		    }
		    else {
			    mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		    }
	    
		    stopCamreaPreview();
		    startCameraPreview();
	    }
    }
    
    /**
     * 照相
     */
    private void takePicture() {
    	if(mCamera != null) {
    		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			    @Override
			    public void onPictureTaken(byte[] bytes, Camera camera) {
				    // The camera bytes are decoded and re-encoded as PNG; PNG is lossless, so the
				    // 95 quality value has no effect.
				    Bitmap  bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				    
				    try {
					    final String imagePath = Environment.getExternalStorageDirectory() + "/candoo_photo.png";
					    FileOutputStream stream = new FileOutputStream(imagePath);
					    bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
					    stream.close();
					    // One second after saving, the file is registered through updateMedia,
					    // onTakePhoto is sent with the path, and the activity finishes. If an
					    // IOException occurs, nothing is sent and the screen stays open.
					    camera.stopPreview();
					    
					    mHandler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
							    YamAlbumManager.getInstance().updateMedia(YamMediaActivity.this, imagePath);
							    YamMediaManager.getInstance().onEventNotify("onTakePhoto", imagePath);
							    YamMediaActivity.this.finish();
						    }
					    }, 1000);
				    } catch (IOException e) {
					    e.printStackTrace();
				    }
			    }
		    });
	    }
    }
    
    /**
     * 开始录制
     */
    private void startRecord() {
	    // The camera must be unlocked before MediaRecorder.setCamera so the recorder can take it
	    // over. Without an open camera nothing is recorded.
	    if(mCamera == null) {
		    return;
	    }
	    mCamera.unlock();
	    
	    // The recorder is reused across recordings, and reset clears its earlier setup.
	    if(mMediaRecorder == null) {
		    mMediaRecorder = new MediaRecorder();
	    }
	    
	    // The call order follows MediaRecorder's required sequence: camera and sources, then
	    // output format, then encoders, size and bit rate, then file and preview, and only then
	    // prepare.
	    mMediaRecorder.reset();
	    mMediaRecorder.setCamera(mCamera);
	    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); //视频源设置为摄像头
	    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //声音源设置为麦克风
	    
	    // The orientation hint matches the photo rotation: 90 for the back camera, 270 for the
	    // front.
	    if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
		    mMediaRecorder.setOrientationHint(90);
	    }
	    else {
		    mMediaRecorder.setOrientationHint(270);
	    }
	    
	    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //视频编码为h264
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    mMediaRecorder.setVideoSize(WIDTH, HEIGHT);
	    // 1280 × 720 × 10 = 9,216,000 bits per second.
	    mMediaRecorder.setVideoEncodingBitRate(WIDTH * HEIGHT * 10);
	    mMediaRecorder.setOutputFile(mVideoPath); //设置输出文件
	    mMediaRecorder.setPreviewDisplay(mRecorderSurfaceView.getHolder().getSurface()); //设置预览视图
	
	    try {
		    mMediaRecorder.prepare();
		    mMediaRecorder.start();
	    } catch (IOException e) {
		    // When prepare or start throws an IOException, the recorder is released and nulled, so
		    // stopRecord and onPause skip it.
		    e.printStackTrace();
		    mMediaRecorder.release();
		    mMediaRecorder = null;
	    }
    }
    
    /**
     * 结束录制
     */
    private void stopRecord() {
	    // Both the 30-second timer and the stop button call this; the first call nulls the
	    // recorder, so a second call does nothing. It registers the video file at once, then one
	    // second later sends onTakeVideo with the path and finishes.
	    if(mMediaRecorder != null) {
		    mMediaRecorder.stop();
		    mMediaRecorder.release();
		    mMediaRecorder = null;
		    YamAlbumManager.getInstance().updateMedia(this, mVideoPath);
		    
		    mHandler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
				    YamMediaManager.getInstance().onEventNotify("onTakeVideo", mVideoPath);
				    YamMediaActivity.this.finish();
			    }
		    }, 1000);
	    }
    }
}
