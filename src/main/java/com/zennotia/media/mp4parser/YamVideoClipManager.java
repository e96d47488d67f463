package com.zennotia.media.mp4parser;

/**
 * 视频录制与裁剪的设置
 *
 * clipTime and maxTime are seconds, autoFocusTime milliseconds. YamMediaManager.openRecordWithClip
 * overrides them with positive values only, and they stay for later recordings.
 */
public class YamVideoClipManager {
	private static YamVideoClipManager instance;
	
	public int clipTime = 10;
	public int maxTime = 30;
	public int autoFocusTime = 2000;
	public int width = 1280;
	public int height = 720;
	public int bitRate = 1280 * 720 * 10;
	
	private YamVideoClipManager() {
	
	}
	
	public static YamVideoClipManager getInstance() {
		if(instance == null) {
			synchronized (YamVideoClipManager.class) {
				if(instance == null) {
					instance = new YamVideoClipManager();
				}
			}
		}
		
		return instance;
	}
}
