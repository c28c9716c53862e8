/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: a request that carries one WeiboMessage.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	public String toString() {
		return String.valueOf(message);
	}
}
