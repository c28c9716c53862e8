/*
 * Stand-in for the Pomelo client library, which can't be had here (see PomeloClient):
 * the answer to one request.
 */
package com.netease.pomelo;

import org.json.JSONObject;

public interface DataCallBack {
	void responseData(JSONObject msg);
}
