/*
 * Stand-in for the Pomelo client library, which can't be had here (see PomeloClient):
 * the receiver of the pushes of one route.
 */
package com.netease.pomelo;

public interface DataListener {
	void receiveData(DataEvent event);
}
