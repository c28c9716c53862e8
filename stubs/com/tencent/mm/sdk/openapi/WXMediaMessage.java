/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: a message: title, description, thumbnail and media.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	@Override
	public String toString() {
		return "title=" + title + " description=" + description + " thumb="
				+ (thumbData == null ? "none" : thumbData.length + " bytes") + " " + mediaObject;
	}
}
