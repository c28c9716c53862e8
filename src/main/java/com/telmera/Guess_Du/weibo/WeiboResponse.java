/*
 * Receives Weibo share results and missing or outdated client notices.
 */
package com.telmera.Guess_Du.weibo;

public interface WeiboResponse {
	public void onSuccess();
	public void onCancel();
	public void onFail();
	public void onNeedInstall();
	public void onNeedUpdate();
}
