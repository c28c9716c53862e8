/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: the base of a request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
