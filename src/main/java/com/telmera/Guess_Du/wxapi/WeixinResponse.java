/*
 * Receives Weixin share results, client notices and authorization denial.
 */
package com.telmera.Guess_Du.wxapi;

public interface WeixinResponse {
	public void onSuccess();
	public void onCancel();
	public void onFail();
	public void onNeedInstall();
	public void onNeedUpdate();
	public void onAuthDenied();
}
