/*
 * Holds an ordered list of frame bitmaps, a fixed interval between frames and a loop count, from
 * which CAnimate derives its duration, frame lookups and repeats.
 */
package com.telmera.libcgame.ui.animation;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CAnimation {
	protected ArrayList<Bitmap> framesList = null;
	protected float frameInterval = 0.0f;
	protected int loop = 1;
	
	public CAnimation(int nframes) {
		framesList = new ArrayList<Bitmap>(nframes);
	}
	public CAnimation() { this(0);}
	
	public final void addFrame(Bitmap frame) {
		framesList.add(frame);
	}
	
	public final Bitmap getFrame(int index) {
		return framesList.get(index);
	}
	
	public final void clearFrames() {
		framesList.clear();
	}
	
	/**
	 * Returns the backing list itself, so frames added or removed through it change the frame
	 * count and the total duration.
	 */
	public final ArrayList<Bitmap> getFramesList() {
		return framesList;
	}
	
	public final int getFramesCount() {
		return framesList.size();
	}
	
	public final void setFrameInterval(float interval) {
		frameInterval = interval;
	}
	
	public final float getFrameInterval() {
		return frameInterval;
	}
	
	public final void setLoop(int loop) {
		this.loop = loop;
	}
	
	public final int getLoop() {
		return loop;
	}
	
	/**
	 * Interval times frame count, e.g. 8 frames at 0.1 gives 0.8; an empty animation or an unset
	 * interval gives 0.
	 */
	public final float getTotalDuration() {
		return frameInterval * framesList.size();
	}
}
