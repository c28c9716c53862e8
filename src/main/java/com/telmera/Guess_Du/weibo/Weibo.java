/*
 * Shares a music card, an image with text, or a bare picture to Weibo through the Sina SDK, using
 * static state that init sets. Each share registers the app once, starts WeiboActivity from the
 * stored front activity and blocks until its onCreate runs, then checks the client. If the client
 * is missing or too old, the stored WeiboResponse gets onNeedInstall or onNeedUpdate and nothing
 * is sent. Otherwise a request stamped with the current time in milliseconds goes out. The
 * client's answer returns through WeiboActivity and handleIntent to the WeiboResponse callbacks.
 */
package com.telmera.Guess_Du.weibo;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Static entry point for Weibo sharing. Call init before any share method, because they all use
 * weiboAPI; handleIntent does nothing before init.
 */
public class Weibo {

	/**
	 * Activity that every share method starts WeiboActivity from; only init sets it.
	 */
	private static Activity frontActivity;
	protected static IWeiboShareAPI weiboAPI;
	protected static WeiboResponse weiboResponse;
	/**
	 * Becomes true after the first registerApp, so later shares skip registration.
	 */
	protected static boolean isRegisted = false;
	
	/**
	 * Creates the SDK API only; registering with the Weibo client waits until the first share.
	 */
	public static void init(Activity frontActivity,String appKey, WeiboResponse response){
		Weibo.frontActivity = frontActivity;
		Weibo.weiboResponse = response;
		weiboAPI = WeiboShareSDK.createWeiboAPI(frontActivity, appKey);
	}
	protected static void handleIntent(Activity activity,IWeiboHandler.Response response){
		// In a process started for this answer alone, init never ran and no share waits for it.
		if(weiboAPI != null)
			weiboAPI.handleWeiboResponse(activity.getIntent(), response);
	}
	public static void shareHelpMusic(String mediaUrl,Bitmap thumbPic,String description,String title){
		if(isRegisted == false){
			weiboAPI.registerApp();
			isRegisted = true;
		}
		// start clears the shown flag before launching, so waitForShow then polls every 2 ms until
		// this launch's onCreate sets it again.
		WeiboActivity.start(frontActivity);
		WeiboActivity.waitForShow();
		if(isShareEnable()){
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = new TextObject();
			weiboMessage.textObject.text = description;
			weiboMessage.imageObject = new ImageObject();
			weiboMessage.imageObject.setImageObject(thumbPic);
			MusicObject musicObject = new MusicObject();
			musicObject.title = title;
			musicObject.description = description;
			musicObject.dataUrl = mediaUrl;
			musicObject.actionUrl = mediaUrl;
			musicObject.duration = 10;
			// A fresh GUID per share gives each music object its own identity.
			musicObject.identify = Utility.generateGUID();
			musicObject.setThumbImage(thumbPic);
			weiboMessage.mediaObject = musicObject;
			SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
			// The transaction id is the send time in milliseconds as a decimal string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.multiMessage = weiboMessage;
			weiboAPI.sendRequest(req);
		}
	}
	
	public static void shareHelpImage(Bitmap thumb,String description,String title){
		if(isRegisted == false){ 
			weiboAPI.registerApp();
			isRegisted = true;
		}
		WeiboActivity.start(frontActivity);
		WeiboActivity.waitForShow();
		if(isShareEnable()){
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = new TextObject();
			weiboMessage.textObject.text = description;
			weiboMessage.imageObject = new ImageObject();
			weiboMessage.imageObject.setImageObject(thumb);
			SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.multiMessage = weiboMessage;
			weiboAPI.sendRequest(req);
		}
	}
	/**
	 * Sends only an image, as a single-message request with no text object.
	 */
	public static void sharePic(Bitmap pic){
		if(isRegisted == false){
			weiboAPI.registerApp();
			isRegisted = true;
		}
		WeiboActivity.start(frontActivity);
		WeiboActivity.waitForShow();
		if(isShareEnable()){
			WeiboMessage weiboMessage = new WeiboMessage();
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(pic);
			weiboMessage.mediaObject = imageObject;
			SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = weiboMessage;
			weiboAPI.sendRequest(req);
		}
		
	}
	
	/**
	 * The install check comes first, so a missing client gets only onNeedInstall; true means both
	 * checks passed.
	 */
	private static boolean isShareEnable(){
		boolean result = false;
		if (!weiboAPI.isWeiboAppInstalled()) {
			weiboResponse.onNeedInstall();
		} else if (!weiboAPI.isWeiboAppSupportAPI()) {
			weiboResponse.onNeedUpdate();
		} else {
			result = true;
		}
		return result;
	}
}
