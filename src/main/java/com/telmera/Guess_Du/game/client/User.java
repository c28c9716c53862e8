/*
 * Holds one player's profile fields: slot, nickname, reputation, win rate, finish count, rank,
 * state, escape flag and beAttackedTime. Each of the two constructors fills a different set of
 * these fields and leaves the others at Java defaults. Every setter is protected except
 * setBeAttackedTime, which is public and final.
 */
package com.telmera.Guess_Du.game.client;

public class User {

	public static enum UserState {
		OFFLINE, ONLINE, IDLE, READY, BUSY, WIN, LOSE
	};

	public static enum UserType {
		/**
		 * getValue returns the explicit number 0 or 1, which is set separately from the ordinal.
		 */
		USER(0), ROBOT(1);
		int value;

		UserType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	protected int slotID;
	protected String nickName;
	protected int reputation;
	protected UserState state;
	protected double winRate;
	protected int finishCount;
	protected int rank;
	protected long beAttackedTime = 0;
	protected boolean escape = false;

	/**
	 * Leaves nickName and state null and winRate at 0.0.
	 */
	public User(int slotID,int reputation, int finishCount, int rank) {
		this.reputation = reputation;
		this.slotID = slotID;
		this.finishCount = finishCount;
		this.rank = rank;
	}
	/**
	 * Leaves rank at 0 and sets finishCount to 0; LocalUser uses this constructor with slot ID -1.
	 */
	public User(int slotID,String nickName, int reputation, double winRate,
			UserState state) {
		super();
		this.slotID = slotID;
		this.nickName = nickName;
		this.reputation = reputation;
		this.winRate = winRate;
		this.state = state;
		this.finishCount = 0;
	}

	public String getNickName() {
		return nickName;
	}

	protected void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getReputation() {
		return reputation;
	}

	protected void setReputation(int reputation) {
		this.reputation = reputation;
	}

	public UserState getState() {
		return state;
	}

	protected void setState(UserState state) {
		this.state = state;
	}

	public int getSlotID() {
		return slotID;
	}

	protected void setSlotID(int slotID) {
		this.slotID = slotID;
	}

	public double getWinRate() {
		return winRate;
	}

	protected void setWinRate(double winRate) {
		this.winRate = winRate;
	}

	public int getFinishCount(){
		return finishCount;
	}
	protected void setFinishCount(int finishCount){
		this.finishCount = finishCount ;
	}

	public final long getBeAttackedTime() {
		return beAttackedTime;
	}

	public final void setBeAttackedTime(long beAttackedTime) {
		this.beAttackedTime = beAttackedTime;
	}

	public boolean isEscape() {
		return escape;
	}

	protected void setEscape(boolean escape) {
		this.escape = escape;
	}

	public int getRank() {
		return rank;
	}

	protected void setRank(int rank) {
		this.rank = rank;
	}
}
