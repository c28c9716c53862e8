/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: the base of a request to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
