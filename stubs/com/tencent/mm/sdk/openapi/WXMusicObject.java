/*
 * Stand-in for the WeChat SDK, which talks to a WeChat app that can't be had here: a piece of music in a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements IMediaObject {
	public String musicUrl;

	@Override
	public String toString() {
		return "music " + musicUrl;
	}
}
