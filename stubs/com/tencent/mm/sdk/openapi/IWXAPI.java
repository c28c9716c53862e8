/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: the API the game calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);

	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
