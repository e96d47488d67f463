/*
 * A process-wide singleton that connects the media screens to the caller. The open methods launch
 * YamTakeActivity or YamRecordClipActivity and can store a listener. The activities report results
 * through onEventNotify, which forwards them to the one stored listener. Each call that takes a
 * listener replaces the previous one, while open(Context) keeps it.
 */
package com.zennotia.media;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zennotia.media.mp4parser.YamRecordClipActivity;
import com.zennotia.media.mp4parser.YamVideoClipManager;
import com.zennotia.media.take.YamTakeActivity;

public class YamMediaManager {
	private static YamMediaManager instance;
	
	private OnEventListener mOnEventListener = null;
	
	private YamMediaManager() {
	
	}
	
	/**
	 * Created on first use; the second null check inside the lock stops two threads that both
	 * passed the first check from each creating an instance.
	 */
	public static YamMediaManager getInstance() {
		if(instance == null) {
			synchronized (YamMediaManager.class) {
				if(instance == null) {
					instance = new YamMediaManager();
				}
			}
		}
		
		return instance;
	}
	
	public void open(Context context) {
		Intent intent = new Intent(context, YamTakeActivity.class);
		context.startActivity(intent);
	}
	
	public void open(Context context, OnEventListener listener) {
		mOnEventListener = listener;
		Intent intent = new Intent(context, YamTakeActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * With no listener set, events are dropped. The events in this code are onPickerPhoto (a list
	 * of paths), onPickerVideo, onTakePhoto, onTakeVideo (a path) and onCancel (an empty string).
	 */
	public void onEventNotify(String event, Object object) {
		if(mOnEventListener != null) {
			mOnEventListener.onEvent(event, object);
		}
	}
	
	/**
	 * 跳转到视频录制界面
	 *
	 * @param context 上下文
	 * @param object fastjson 配置
	 * @param listener 监听
	 */
	public void openRecordWithClip(Context context, JSONObject object, OnEventListener listener) {
		// The listener is replaced even when object is null.
		mOnEventListener = listener;
		
		// Each key is copied onto the YamVideoClipManager singleton only if it is present and
		// positive; otherwise the earlier value, possibly from a previous call, stays. For
		// example, {"maxTime":0,"width":720} sets width to 720 and leaves maxTime unchanged.
		if(object != null) {
			if(object.containsKey("clipTime")) {
				int time = object.getIntValue("clipTime");
				
				if(time > 0) {
					YamVideoClipManager.getInstance().clipTime = time;
				}
			}
			
			if(object.containsKey("maxTime")) {
				int time = object.getIntValue("maxTime");
				
				if(time > 0) {
					YamVideoClipManager.getInstance().maxTime = time;
				}
			}
			
			if(object.containsKey("autoFocusTime")) {
				int time = object.getIntValue("autoFocusTime");
				
				if(time > 0) {
					YamVideoClipManager.getInstance().autoFocusTime = time;
				}
			}
			
			if(object.containsKey("width")) {
				int width = object.getIntValue("width");
				
				if(width > 0) {
					YamVideoClipManager.getInstance().width = width;
				}
			}
			
			if(object.containsKey("height")) {
				int height = object.getIntValue("height");
				
				if(height > 0) {
					YamVideoClipManager.getInstance().height = height;
				}
			}
			
			if(object.containsKey("bitRate")) {
				int rate = object.getIntValue("bitRate");
				
				if(rate > 0) {
					YamVideoClipManager.getInstance().bitRate = rate;
				}
			}
		}
		
		Intent intent = new Intent(context, YamRecordClipActivity.class);
		context.startActivity(intent);
	}
	
	public interface OnEventListener {
		void onEvent(String event, Object object);
	}
}
