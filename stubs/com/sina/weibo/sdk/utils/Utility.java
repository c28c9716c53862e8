/*
 * Stand-in for the Weibo share SDK, which talks to a Weibo app that can't be had here: helpers.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
