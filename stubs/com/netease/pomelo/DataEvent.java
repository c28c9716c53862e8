/*
 * Stand-in for the Pomelo client library, which can't be had here (see PomeloClient):
 * one push, {"route":..., "body":{...}}.
 */
package com.netease.pomelo;

import org.json.JSONObject;

import java.util.EventObject;

public class DataEvent extends EventObject {
	private final JSONObject message;

	public DataEvent(Object source, JSONObject message) {
		super(source);
		this.message = message;
	}

	public JSONObject getMessage() {
		return message;
	}
}
