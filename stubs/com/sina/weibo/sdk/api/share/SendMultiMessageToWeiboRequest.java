/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: a request that carries one WeiboMultiMessage.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	public String toString() {
		return String.valueOf(multiMessage);
	}
}
