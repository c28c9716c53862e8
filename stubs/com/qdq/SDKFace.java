/*
 * Stand-in for the SMS billing SDK, which can't be had here. btext answers with an order
 * number for the point asked; bwork, the charge, always answers unpaid through onFail.
 * Answers come on a thread of their own, as the SDK's do after its network round.
 */
package com.qdq;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SDKFace {
	private static final String TAG = "SDKFace";
	/** The error number of an unpaid charge. */
	static final int ERROR_UNPAID = 1001;
	private static final AtomicInteger orders = new AtomicInteger();

	/** The charge itself; only the billing provider can make it pay. */
	interface Charge {
		void charge(int pointId, String orderNo, SDKCallback callback);
	}

	static Charge charge = (pointId, orderNo, callback) ->
			callback.onFail(ERROR_UNPAID, pointId, orderNo, "unpaid");

	public static void initSDK(Context context) { Log.i(TAG, "initSDK"); }

	public static void destroySDK() { Log.i(TAG, "destroySDK"); }

	public static void btext(final int pointId, String channel, String tip, final SDKCallback callback) {
		final String orderNo = channel + "-" + pointId + "-" + orders.incrementAndGet();
		Log.i(TAG, "btext " + pointId + " \"" + tip + "\" -> order " + orderNo);
		answer(() -> callback.onSuccess(pointId, orderNo, tip));
	}

	public static void bwork(final int pointId, final String orderNo, final SDKCallback callback) {
		Log.i(TAG, "bwork " + pointId + " " + orderNo);
		answer(() -> charge.charge(pointId, orderNo, callback));
	}

	private static void answer(Runnable reply) {
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			reply.run();
		}, "SDKFace").start();
	}
}
