/*
 * Keeps a value together with a check string made by the subclass's encrypt, and restores the
 * value from that string whenever the two disagree on read. Subclasses supply the conversions, the
 * addition and the config storage. With a key set, save writes the value under the key and the
 * check string under a Base64 form of the key, and the keyed constructor reads both back.
 */
package com.telmera.libcgame.protection;

import com.telmera.libcgame.CDirector;
import android.util.Base64;

public abstract class CProtectedData<T extends Comparable<T>> {

    protected T value;
    protected String strCheck;
    protected String key = null;
    protected boolean autoSave = false;

    public CProtectedData(T value) {
        // setValue also sets strCheck, which every read checks against.
        setValue(value);
    }

    /**
     * Missing check text gives defaultValue, and a loaded value that differs from the decoded
     * check gives resetValue; the key and autoSave are set only afterwards, so these setValue
     * calls write nothing.
     */
    public CProtectedData(String key, T defaultValue, T resetValue) {
        T loadValue = getDataFromConfig(key, defaultValue);
        String loadCheck = CDirector.config.getString(encodedSaveKey(key), "");
        if (loadCheck.length() == 0) {
            setValue(defaultValue);
        } else if (loadValue.compareTo(decrypt(loadCheck)) != 0) {
            setValue(resetValue);
        } else {
            setValue(loadValue);
        }
        setSaveKey(key);
        setAutoSave(true);
    }

    public final void setSaveKey(String key) {
        this.key = key;
    }

    public final void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void save() {
        if (key != null) {
            putDataToConfig(key, getValue());
            CDirector.config.putString(encodedSaveKey(key), getCheck());
        }
    }

    public T getValue() {
        check();
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        strCheck = encrypt(value);
        if (autoSave) {
            save();
        }
    }

    public void changeValue(T value) {
        // Checking first makes the sum start from the restored value when value no longer matched
        // strCheck.
        check();
        setValue(add(this.value, value));
    }

    public final String getCheck() {
        return strCheck;
    }

    /**
     * Reads value directly, without running check.
     */
    @Override
    public String toString() {
        return value.toString();
    }

    /**
     * On a mismatch value is overwritten with the decoded check and false is returned; getValue
     * and changeValue ignore the result.
     */
    protected boolean check() {
        T r = decrypt(strCheck);
        if (value.compareTo(r) == 0) {
            return true;
        }
        value = r;
        return false;
    }

    protected static String encodedSaveKey(String str) {
        return Base64.encodeToString(str.getBytes(), 3);
    }

    protected abstract T add(T value1, T value2);

    protected abstract String encrypt(T value);

    protected abstract T decrypt(String check);

    protected abstract T getDataFromConfig(String key, T defaultValue);

    protected abstract void putDataToConfig(String key, T value);

}
