/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: the receiver of the Weibo app's answer.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
