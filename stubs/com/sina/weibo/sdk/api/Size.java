/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: the size of a message's image, for the log.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

final class Size {
	static String of(Bitmap bitmap) {
		return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
