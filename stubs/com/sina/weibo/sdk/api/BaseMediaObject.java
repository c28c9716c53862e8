/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: the base of the media a message carries.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class BaseMediaObject {
	public String title;
	public String description;
	public String actionUrl;
	public String identify;
	public Bitmap thumb;

	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " title=" + title + " description=" + description
				+ " actionUrl=" + actionUrl + " thumb=" + Size.of(thumb);
	}
}
