/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: a message of one media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;

	@Override
	public String toString() {
		return "WeiboMessage [" + mediaObject + "]";
	}
}
