package com.telmera.Guess_Du.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Marks itself shown, hands its intent to the SDK and finishes at once. Results, whether they
 * start it or arrive by new intent, go to onResponse.
 */
public class WeiboActivity extends Activity implements IWeiboHandler.Response{

	// volatile: the share thread waits for the write that onCreate makes on the main thread.
	private static volatile boolean isShow = false;
	
	public static void start(Activity activity){
		isShow = false;
		Intent intent = new Intent();
		intent.setClass(activity, WeiboActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * Polls every 2 ms until onCreate sets isShow. Interruptions are swallowed and polling
	 * continues.
	 */
	public static void waitForShow(){
		while(isShow==false){
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShow = true;
		Weibo.handleIntent(this, this);
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Weibo.weiboAPI.handleWeiboResponse(intent, this);
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only 0 and 1 are told apart; every other code reports failure.
		switch (baseResp.errCode) {
	    case 0:
	    	Weibo.weiboResponse.onSuccess();
	        break;
	    case 1:
	    	Weibo.weiboResponse.onCancel();
	        break;
	    default:
	    	Weibo.weiboResponse.onFail();
	        break;
		}
	}
	
}
