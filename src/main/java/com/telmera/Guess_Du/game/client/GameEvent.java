/*
 * Wraps an incoming JSON message, taking its sequence number from msgIndex (or -1 if absent);
 * subclasses supply doEvent.
 */
package com.telmera.Guess_Du.game.client;

import org.json.JSONObject;

public abstract class GameEvent {
	
	private int index;
	protected JSONObject msg;
	
	/**
	 * 约定消息都带有当前的消息包的序号
	 */
	public GameEvent(JSONObject msg){
		this.index = msg.optInt("msgIndex", -1);
		this.msg = msg;
	}
	
	public final int getIndex(){
		return index;
	}
	
	public final JSONObject getMsg(){
		return msg;
	}
	
	public abstract void doEvent();
	
}
