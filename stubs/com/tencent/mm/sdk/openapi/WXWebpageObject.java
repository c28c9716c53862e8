/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: a web page link in a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;

	@Override
	public String toString() {
		return "webpage " + webpageUrl;
	}
}
