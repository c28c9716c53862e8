/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: the Weibo app's answer; errCode 0 is success, 1 cancel.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String transaction;
}
