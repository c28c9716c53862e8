/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: an image in a message.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements IMediaObject {
	public final Bitmap image;

	public WXImageObject(Bitmap image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "image " + image.getWidth() + "x" + image.getHeight();
	}
}
