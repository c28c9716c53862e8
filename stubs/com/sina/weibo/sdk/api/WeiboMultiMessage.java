/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: a message of text, image and media.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;

	@Override
	public String toString() {
		return "WeiboMultiMessage [" + textObject + ", " + imageObject + ", " + mediaObject + "]";
	}
}
