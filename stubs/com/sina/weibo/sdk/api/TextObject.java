/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: the text of a message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;

	@Override
	public String toString() {
		return "TextObject \"" + text + "\"";
	}
}
