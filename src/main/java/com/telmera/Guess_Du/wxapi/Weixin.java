/*
 * Shares a music link, a web page with a thumbnail, or a picture to Weixin chat or timeline
 * through the Tencent SDK. init stores the callback, creates the API and registers the app id
 * right away. Each share checks the client first; if that fails it reports onNeedInstall or
 * onNeedUpdate and sends nothing. Otherwise it builds a WXMediaMessage, picks a scene and sends
 * it. Replies return through WXEntryActivity to handleIntent and on to weixinResponse.
 */
package com.telmera.Guess_Du.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * Static entry point for Weixin sharing. Call init first, because every share method uses iwxapi
 * and weixinResponse; handleIntent does nothing before init.
 */
public class Weixin {
	
	/**
	 * Bound in pixels for both sides of a thumbnail; pictures are scaled to fit a 180 by 180 box,
	 * keeping their aspect ratio.
	 */
	private final static float THUMB_SIZE = 180f;
	// 标识支持微信朋友圈分享
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private static IWXAPI iwxapi;
	/**
	 * WXEntryActivity.onResp reads this to report each reply.
	 */
	public static WeixinResponse weixinResponse;
	
	public static void init(Activity frontActivity,String appID, WeixinResponse response){
		Weixin.weixinResponse = response;
		Weixin.iwxapi = WXAPIFactory.createWXAPI(frontActivity,appID, false);
		Weixin.iwxapi.registerApp(appID);
	}
	public static void handleIntent(Intent intent, IWXAPIEventHandler handler){
		// In a process started for this answer alone, init never ran and no share waits for it.
		if(Weixin.iwxapi != null)
			Weixin.iwxapi.handleIntent(intent, handler);
	}
	
	public static void shareHelpMusic(String mediaUrl,Bitmap thumbPic,String description,String title,boolean isToFriend){
		if(isShareEnable()){
			WXMediaMessage msg = new WXMediaMessage();
			msg.description = description;
			msg.title = title;
			// A null thumbnail is allowed here; the message is then sent without thumbData. The
			// caller's bitmap is not recycled, as the caller may still draw it.
			if(thumbPic != null) {
				msg.thumbData = Util.bmpToByteArray(thumbPic, false);
			}
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = mediaUrl;
			msg.mediaObject = music;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// buildTransaction gives "img" followed by the current milliseconds.
			req.transaction = buildTransaction("img");
			// Asking for friends means timeline when the client is new enough, otherwise the
			// request falls back to a chat session; false always means chat.
			if(isToFriend){
				req.scene = isTimelineEnable() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			req.message = msg;
			iwxapi.sendReq(req);
		}
	}
	public static void shareHelpImage(String imgUrl,Bitmap thumbPic,String description,String title,boolean isToFriend){
		if(isShareEnable()){
			WXMediaMessage msg = new WXMediaMessage();
			msg.description = description;
			msg.title = title;
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = imgUrl;
			msg.mediaObject = webPage;
			// Unlike shareHelpMusic, thumbPic is used here without a null check, so it must not be
			// null.
			float widthScale = THUMB_SIZE / thumbPic.getWidth();
			float heightScale = THUMB_SIZE / thumbPic.getHeight();
			// The smaller ratio makes the longer side exactly 180: a 360 by 720 picture gives 0.5
			// and 0.25, so the scale is 0.25 and the thumbnail is 90 by 180. The int casts
			// truncate, and pictures under 180 are scaled up, so 90 by 90 becomes 180 by 180.
			float scale = widthScale<heightScale?widthScale:heightScale;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbPic, (int)(thumbPic.getWidth()*scale), (int)(thumbPic.getHeight()*scale), true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			if(isToFriend){
				req.scene = isTimelineEnable() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			req.message = msg;
			iwxapi.sendReq(req);
		}
	}
	public static void sharePic(Bitmap pic,boolean isToFriend){
		if(isShareEnable()){
			WXMediaMessage msg = new WXMediaMessage();
			// The image object carries the full picture; only the thumbnail below is shrunk.
			WXImageObject imageObject = new WXImageObject(pic);
			
			msg.mediaObject = imageObject;
			float widthScale = THUMB_SIZE / pic.getWidth();
			float heightScale = THUMB_SIZE / pic.getHeight();
			float scale = widthScale<heightScale?widthScale:heightScale;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(pic, (int)(pic.getWidth()*scale), (int)(pic.getHeight()*scale), true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			if(isToFriend){
				req.scene = isTimelineEnable() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			req.message = msg;
			iwxapi.sendReq(req);
		}
	}
	/**
	 * True when the API level the client reports is at least the timeline constant.
	 */
	private static boolean isTimelineEnable(){
		int supportApi = iwxapi.getWXAppSupportAPI();
		return supportApi >= TIMELINE_SUPPORTED_VERSION;
	}
	private static boolean isShareEnable(){
		boolean result = false;
		if (!iwxapi.isWXAppInstalled()) {
			weixinResponse.onNeedInstall();
		} else if (!iwxapi.isWXAppSupportAPI()) {
			weixinResponse.onNeedUpdate();
		} else {
			result = true;
		}
		return result;
	}
	/**
	 * A null type yields the milliseconds alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
	}
}
