/*
 * Keeps track of runnables posted to one Handler shared by every instance, so an owner can cancel
 * all of its own pending work at once. Posting records the runnable by identity, and the removal
 * methods cancel it and forget it. An entry stays in the list after it runs, until it is removed.
 */
package com.zennotia.media;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TimeTaskHandler {
	private static Handler mHandler = new Handler();
	private List<Runnable> mRunnables = new ArrayList<>();
	
	public void post(Runnable runnable) {
		if(runnable != null) {
			mHandler.post(runnable);
			addRunnable(runnable);
		}
	}
	
	public void postDelayed(Runnable runnable, long delayMillis) {
		if(runnable != null) {
			if(delayMillis <= 0) {
				mHandler.post(runnable);
			}
			else {
				mHandler.postDelayed(runnable, delayMillis);
			}
			
			addRunnable(runnable);
		}
	}
	
	public void removeCallbacks() {
		for(Runnable action : mRunnables) {
			mHandler.removeCallbacks(action);
		}
		
		mRunnables.clear();
	}
	
	public void removeCallback(Runnable runnable) {
		for(Runnable action : mRunnables) {
			if(action == runnable) {
				mHandler.removeCallbacks(runnable);
				mRunnables.remove(runnable);
				break;
			}
		}
	}
	
	/**
	 * Compares by identity, so a runnable that reposts itself, like the activity's once-a-second
	 * timer, keeps one entry.
	 */
	private void addRunnable(Runnable runnable) {
		boolean has = false;
		
		for(Runnable action : mRunnables) {
			if(action == runnable) {
				has = true;
				break;
			}
		}
		
		if(!has) {
			mRunnables.add(runnable);
		}
	}
}
