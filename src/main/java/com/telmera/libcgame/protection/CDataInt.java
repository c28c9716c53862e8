/*
 * Stores an int for CProtectedData, with its base-16 text as the check string and the int config
 * entries for saving.
 */
package com.telmera.libcgame.protection;

import com.telmera.libcgame.CDirector;

public final class CDataInt extends CProtectedData<Integer> {
	
	public CDataInt(int iValue) {
		super(iValue);
	}
	
	public CDataInt(String key) {
		this(key, 0);
	}
	
	public CDataInt(String key, int defaultValue) {
		super(key, defaultValue, 0);
	}
	
	/**
	 * The sum wraps around on int overflow.
	 */
	@Override
	protected Integer add(Integer value1, Integer value2) {
		return value1 + value2;
	}
	
	/**
	 * Example: 255 gives ff and -255 gives -ff, and decrypt parses both back with radix 16.
	 */
	@Override
	protected String encrypt(Integer value) {
		return Integer.toString(value, 16);
	}
	
	/**
	 * Text that is not base-16 makes Integer.parseInt throw NumberFormatException out of this
	 * method.
	 */
	@Override
	protected Integer decrypt(String check) {
		return Integer.parseInt(check, 16);
	}
	
	@Override
	protected Integer getDataFromConfig(String key, Integer defaultValue) {
		return CDirector.config.getInt(key, defaultValue);
	}
	
	@Override
	protected void putDataToConfig(String key, Integer value) {
		CDirector.config.putInt(key, value);
	}
	
}
