/*
 * Stand-in for the callback of the SMS billing SDK, which can't be had here (see SDKFace).
 */
package com.qdq;

import android.content.Context;

public abstract class SDKCallback {
	final Context context;
	final int timeoutMs;

	public SDKCallback(Context context, int timeoutMs) {
		this.context = context;
		this.timeoutMs = timeoutMs;
	}

	public abstract void onSuccess(int pointId, String orderNo, String msg);

	public abstract void onFail(int errorNo, int pointId, String orderNo, String msg);

	public abstract void onTimeout();
}
