/*
 * Moves the local user of the attached client between UserState values. Each transition method
 * reads the client's local user, passes one state to assertState and sets one target state. The
 * pairs trace OFFLINE to ONLINE to IDLE to READY to BUSY, then WIN or LOSE back to ONLINE. IDLE
 * and READY can each step back one state, and _any_offline goes to OFFLINE.
 */
package com.telmera.Guess_Du.game.client;

public class StateMachine {
	
	/**
	 * 状态机
	 */
	
	private Client client;
	
	/**
	 * Must be called before any transition, because each transition dereferences client and would
	 * otherwise throw NullPointerException.
	 */
	public void setClient(Client client){
		this.client = client;
	}
	
	public void _offline_online(){
		User user = client.getLocalUser();
		assertState(User.UserState.OFFLINE);
		user.setState(User.UserState.ONLINE);
	}
	
	public void _online_idle(int roomId){
		User user = client.getLocalUser();
		assertState(User.UserState.ONLINE);
		user.setState(User.UserState.IDLE);
	}
	
	public void _idle_ready(){
		User user = client.getLocalUser();
		assertState(User.UserState.IDLE);
		user.setState(User.UserState.READY);
	}
	
	public void _ready_busy(int time,int[][] packageInfo){
		User user = client.getLocalUser();
		assertState(User.UserState.READY);
		user.setState(User.UserState.BUSY);
	}
	
	public void _busy_win(User[] users){
		User user = client.getLocalUser();
		assertState(User.UserState.BUSY);
		user.setState(User.UserState.WIN);
	}
	
	public void _busy_lose(User[] users){
		User user = client.getLocalUser();
		assertState(User.UserState.BUSY);
		user.setState(User.UserState.LOSE);
	}
	
	/**
	 * The only transition that makes no assertState call.
	 */
	public void _any_offline(){
		User user = client.getLocalUser();
		user.setState(User.UserState.OFFLINE);
	}
	
	public void _idle_online(){
		User user = client.getLocalUser();
		assertState(User.UserState.IDLE);
		user.setState(User.UserState.ONLINE);
	}
	
	public void _ready_idle(){
		User user = client.getLocalUser();
		assertState(User.UserState.READY);
		user.setState(User.UserState.IDLE);
	}
	
	public void _win_online(){
		User user = client.getLocalUser();
		assertState(User.UserState.WIN);
		user.setState(User.UserState.ONLINE);
	}
	
	public void _lose_online(){
		User user = client.getLocalUser();
		assertState(User.UserState.LOSE);
		user.setState(User.UserState.ONLINE);
	}
	
	// 只读取当前状态，不做校验
	private void assertState(User.UserState state){
		client.getLocalUser().getState();
	}
	
}
