/*
 * Stores a float for CProtectedData, using Float's hexadecimal text as the check string and the
 * float config entries for saving.
 */
package com.telmera.libcgame.protection;

import com.telmera.libcgame.CDirector;

public final class CDataFloat extends CProtectedData<Float> {
	
	public CDataFloat(float fValue) {
		super(fValue);
	}
	
	public CDataFloat(String key) {
		this(key, 0.0f);
	}
	
	public CDataFloat(String key, float defaultValue) {
		super(key, defaultValue, 0.0f);
	}
	
	@Override
	protected Float add(Float value1, Float value2) {
		return value1 + value2;
	}
	
	/**
	 * Float.toHexString is exact, for example 1.0f gives 0x1.0p0, and Float.parseFloat reads that
	 * form back to the same float.
	 */
	@Override
	protected String encrypt(Float value) {
		return Float.toHexString(value);
	}
	
	@Override
	protected Float decrypt(String check) {
		try {
			return Float.parseFloat(check);
		} catch (NumberFormatException e) {
			return 0.0f;
		}
	}
	
	@Override
	protected Float getDataFromConfig(String key, Float defaultValue) {
		return CDirector.config.getFloat(key, defaultValue);
	}
	
	@Override
	protected void putDataToConfig(String key, Float value) {
		CDirector.config.putFloat(key, value);
	}
	
}
