/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: an image in a message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "ImageObject " + Size.of(image);
	}
}
