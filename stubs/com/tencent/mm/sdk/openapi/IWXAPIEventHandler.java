/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: the receiver of the WeChat app's requests and answers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
