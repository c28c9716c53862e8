/*
 * Extends User with the local player's own data: uid, phone number, coins, pk flag, package info
 * and user type. Its setters are protected, so only code in this package and subclasses can change
 * these fields.
 */
package com.telmera.Guess_Du.game.client;

public class LocalUser extends User {

	private int coins;
	private int pkmode; /** 是否参加pk模块 */
	private int packageInfo[];
	private String phoneNum;
	private String uid;
	private UserType type;

	public LocalUser(String uid, String nickName, String phoneNum,
			int reputation, int coins, double winRate, UserState state,UserType type) {
		// The slot ID is always -1 here, and pkmode stays 0 and packageInfo stays null until they
		// are set.
		super(-1, nickName, reputation, winRate, state);
		this.uid = uid;
		this.coins = coins;
		this.phoneNum = phoneNum;
		setType(type);
	}

	public String getUid() {
		return uid;
	}

	protected void setUid(String uid) {
		this.uid = uid;
	}

	public int getCoins() {
		return coins;
	}

	protected void setCoins(int coins) {
		this.coins = coins;
	}

	public final int getPkmode() {
		return pkmode;
	}

	protected final void setPkmode(int pkmode) {
		this.pkmode = pkmode;
	}
	
	public int []getPackageInfo() {
		return packageInfo;
	}
	/**
	 * Stores the caller's array itself, and the getter returns that same array, so later changes
	 * to it are shared.
	 */
	protected void setPackageInfo(int []packageInfo) {
		this.packageInfo = packageInfo;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	protected void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public UserType getType() {
		return type;
	}

	protected void setType(UserType type) {
		this.type = type;
	}

}
