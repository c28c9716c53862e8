/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: it reports the app installed and supported, logs each message it takes and answers
 * success the way the app does, by starting the game's activity that handles
 * ACTION_SDK_REQ_ACTIVITY with the answer in its intent.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {
	public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	static final String EXTRA_TRANSACTION = "_weibo_transaction";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				Log.i("WeiboShareSDK", "registerApp " + appKey);
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				Log.i("WeiboShareSDK", "share " + request.transaction + ": " + request);
				Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
				answer.setPackage(context.getPackageName());
				answer.putExtra(EXTRA_ERR_CODE, 0);
				answer.putExtra(EXTRA_TRANSACTION, request.transaction);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
