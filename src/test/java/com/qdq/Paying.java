package com.qdq;

/** Test-only: makes the billing stand-in's charge succeed, to follow the paid path. */
public final class Paying {
    public static void pay() {
        SDKFace.charge = (pointId, orderNo, callback) -> callback.onSuccess(pointId, orderNo, "paid in a test");
    }
}
