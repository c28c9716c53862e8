/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: a piece of music in a message.
 */
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
	public String dataUrl;
	public int duration;

	@Override
	public String toString() {
		return super.toString() + " dataUrl=" + dataUrl + " duration=" + duration;
	}
}
