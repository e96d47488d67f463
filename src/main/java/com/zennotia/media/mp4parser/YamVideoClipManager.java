package com.zennotia.media.mp4parser;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.io.IOException;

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
	
	/**
	 * 裁剪视频，保留最后 clipTime 秒
	 *
	 * The clip starts on the video's last sync sample at or before clipTime seconds from the end,
	 * so it can be a little longer. It is written beside the video as <name>_clip.mp4, and its path
	 * comes back; a video no longer than clipTime is kept whole and its own path comes back.
	 */
	public String clip(String videoPath) throws IOException {
		Movie movie = MovieCreator.build(videoPath);
		double duration = 0;
		for(Track track : movie.getTracks()) {
			duration = Math.max(duration, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
		}
		
		String clipPath = videoPath;
		if(duration > clipTime) {
			double start = duration - clipTime;
			for(Track track : movie.getTracks()) {
				if(track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					long[] times = startTimes(track);
					double syncStart = 0;
					for(long sample : track.getSyncSamples()) {
						double time = (double) times[(int) sample - 1] / track.getTrackMetaData().getTimescale();
						if(time <= start) {
							syncStart = time;
						}
					}
					start = syncStart;
				}
			}
			
			Movie clip = new Movie();
			for(Track track : movie.getTracks()) {
				long[] times = startTimes(track);
				int from = 0;
				while(from < times.length - 1 && times[from] < start * track.getTrackMetaData().getTimescale()) {
					from ++;
				}
				clip.addTrack(new ClippedTrack(track, from, times.length - 1));
			}
			
			clipPath = videoPath.substring(0, videoPath.lastIndexOf('.')) + "_clip.mp4";
			try(FileOutputStream out = new FileOutputStream(clipPath)) {
				new DefaultMp4Builder().build(clip).writeContainer(out.getChannel());
			}
		}
		
		for(Track track : movie.getTracks()) {
			track.close();
		}
		return clipPath;
	}
	
	/**
	 * The start of each sample in the track's timescale ticks, and the track's end last.
	 */
	private static long[] startTimes(Track track) {
		long[] durations = track.getSampleDurations();
		long[] times = new long[durations.length + 1];
		for(int i = 0; i < durations.length; i ++) {
			times[i + 1] = times[i] + durations[i];
		}
		return times;
	}
}
