/*
 * Shows a bottom share panel for either a quiz item (MediaInfo) or a screenshot (Bitmap), with one
 * button each for Weibo, Weixin and the Weixin friend target. onCreate builds a dimmed overlay,
 * the panel, a caption chosen by the payload's type and a transparent tap-to-close area above the
 * panel. Each click handler records the payload kind in the static SHARE_TYPE before handing the
 * share off. The static onShareSuccess later reads that value to pick the analytics event, so it
 * reflects the most recent click.
 */
package com.telmera.Guess_Du.game.view;

import android.graphics.Bitmap;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.weibo.Weibo;
import com.telmera.Guess_Du.wxapi.Weixin;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.resource.ResourceDecoder;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.umeng.analytics.game.UMGameAgent;

public class ShareView extends CView {

	/**
	 * Holds a MediaInfo or a Bitmap depending on the constructor; if null is passed, neither
	 * instanceof test matches, so the caption is null and every button does nothing.
	 */
	private Object toShare;
	/**
	 * Static so the static onShareSuccess can read it without an instance: 0 means a MediaInfo
	 * help share, 1 a screenshot share.
	 */
	private static int SHARE_TYPE = 0;

	public ShareView(CView parent, MediaInfo musicToShare) {
		super(parent);
		toShare = musicToShare;
	}

	public ShareView(CView parent, Bitmap screenCap) {
		super(parent);
		toShare = screenCap;
	}

	@Override
	protected void onCreate() {
		CLayer grayLayer = new CLayer(this);
		grayLayer.setColor(0xAF000000);
		rootLayer.addChild(grayLayer);

		CPic back = new CPic(
				CDirector.assets.loadBitmap("png/View/Share/Background.jpg"));
		back.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		rootLayer.addChild(back);

		// The caption is picked from the runtime type of toShare: the help caption for MediaInfo,
		// the screenshot caption for Bitmap.
		String message = null;
		if (toShare instanceof MediaInfo) {
			message = "猜题求助";
		} else if (toShare instanceof Bitmap) {
			message = "分享截图";
		}

		CLabel lblMessage = new CLabel(message, screenWidth, 30);
		lblMessage.setPosition(back, CObject.Pos.CENTER, CObject.Pos.TOP);
		// Moves the label up by its own height plus 5 so it sits just above the panel's top edge.
		lblMessage.moveBy(0, -(lblMessage.getHeight() + 5));
		lblMessage.setTextSize(25);
		lblMessage.setTextColor(0xFFFFFFFF);
		rootLayer.addChild(lblMessage);

		// Covers the screen from the top down to the panel's top edge (full height minus panel
		// height); releasing a touch there pops this view, so tapping outside the panel cancels.
		CLayer layer = new CLayer(this, screenWidth, screenHeight
				- back.getHeight()) {
			@Override
			public void onUp() {
				CDirector.popView();
			}
		};
		layer.setClickSfx(null);
		layer.setPosition(this, CObject.Pos.LEFT, CObject.Pos.TOP);
		layer.setProcessAction(true);
		rootLayer.addChild(layer);

		CButton btnWeibo = new CButton(
				CDirector.assets
						.loadBitmap("png/View/Share/BtnWeiboNormal.png"), null) {
			@Override
			public void onClick() {
				onBtnWeiboClick();
			}
		};
		btnWeibo.downScale = 1.1f;
		// The three buttons form a row: Weibo starts 30 in from the panel's left edge, and each
		// later button is placed just outside the right of the previous one plus 30.
		btnWeibo.setPosition(back, CObject.Pos.LEFT, CObject.Pos.CENTER);
		btnWeibo.moveBy(30, 0);
		rootLayer.addChild(btnWeibo);

		CButton btnWeixin = new CButton(
				CDirector.assets
						.loadBitmap("png/View/Share/BtnWeixinNormal.png"), null) {
			@Override
			public void onClick() {
				onBtnWeixinClick();
			}
		};
		btnWeixin.downScale = 1.1f;
		btnWeixin.setPosition(btnWeibo, CObject.Pos.RIGHT_OUT, CObject.Pos.CENTER);
		btnWeixin.moveBy(30, 0);
		rootLayer.addChild(btnWeixin);

		CButton btnFriend = new CButton(
				CDirector.assets
						.loadBitmap("png/View/Share/BtnFriendNormal.png"), null) {
			@Override
			public void onClick() {
				onBtnFriendClick();
			}
		};
		btnFriend.downScale = 1.1f;
		btnFriend.setPosition(btnWeixin, CObject.Pos.RIGHT_OUT, CObject.Pos.CENTER);
		btnFriend.moveBy(30, 0);
		rootLayer.addChild(btnFriend);

		// Starts the whole view at alpha 100 and fades it to fully opaque 255 over 0.2.
		rootLayer.setAlpha(100);
		rootLayer.postAction(new CFadeTo(0.2f, 255));
	}

	@Override
	protected void onBackKeyPressed() {
		// 返回的时候取消
		CDirector.popView();
	}

	/**
	 * Sharing by media type: a MUSIC item sends a content URL with a fixed cover bitmap, and an
	 * IMAGE item sends its own bitmap. Any other media type matches no case, so nothing is sent,
	 * but SHARE_TYPE is still set to 0.
	 */
	protected void onBtnWeiboClick() {
		if (toShare instanceof MediaInfo) {
			SHARE_TYPE = 0;
			MediaInfo musicToShare = (MediaInfo) toShare;
			switch (musicToShare.getMediaType()) {
			case MUSIC:
				// The URL is web host + "upload/packet_lib/" + package ID + "/Content/" + media ID
				// + "." + extension; for package 12, item 345, extension mp3 that gives host +
				// "upload/packet_lib/12/Content/345.mp3".
				Weibo.shareHelpMusic(
						Game.web_GetWebHost() + "upload/packet_lib/"
								+ musicToShare.getPackage().getID() + "/Content/"
								+ musicToShare.getID() + "."
								+ musicToShare.getFileExt(),
						ResourceDecoder.DecodeBitmap(CDirector.assets
								.getIS("png/View/Share/ShareMusic.jpg")),
						"请问：" + musicToShare.getQuestion(), "快来帮帮我吧！");
				break;
			case IMAGE:
				Bitmap image;
				// Internal packages load their image through the assets loader; any other package
				// loads it from sdResource, using the same file path.
				if (musicToShare.getPackage().isInternal()) {
					image = CDirector.assets.loadBitmap(musicToShare
							.getFilePath());
				} else {
					image = CDirector.sdResource.loadBitmap(musicToShare
							.getFilePath());
				}
				Weibo.shareHelpImage(image,
						"请问：" + musicToShare.getQuestion(), "快来帮帮我吧！");
				break;
			}
		} else if (toShare instanceof Bitmap) {
			SHARE_TYPE = 1;
			Bitmap bmpToShare = (Bitmap) toShare;
			Weibo.sharePic(bmpToShare);
		}
	}

	protected void onBtnWeixinClick() {
		if (toShare instanceof MediaInfo) {
			SHARE_TYPE = 0;
			MediaInfo musicToShare = (MediaInfo) toShare;
			switch (musicToShare.getMediaType()) {
			case MUSIC:
				// Builds the same content URL as the Weibo path; the final false is what separates
				// this call from the friend button's true.
				Weixin.shareHelpMusic(
						Game.web_GetWebHost() + "upload/packet_lib/"
								+ musicToShare.getPackage().getID() + "/Content/"
								+ musicToShare.getID() + "."
								+ musicToShare.getFileExt(),
						ResourceDecoder.DecodeBitmap(CDirector.assets
								.getIS("png/View/Share/ShareMusic.jpg")),
						"请问" + musicToShare.getQuestion(), "快来帮帮我吧！", false);
				break;
			case IMAGE:
				Bitmap image;
				if (musicToShare.getPackage().isInternal()) {
					image = CDirector.assets.loadBitmap(musicToShare
							.getFilePath());
				} else {
					image = CDirector.sdResource.loadBitmap(musicToShare
							.getFilePath());
				}
				Weixin.shareHelpImage(
						Game.web_GetWebHost() + "upload/packet_lib/"
								+ musicToShare.getPackage().getID() + "/Content/"
								+ musicToShare.getID() + "."
								+ musicToShare.getFileExt(), image,
						"请问" + musicToShare.getQuestion(), "快来帮帮我吧！", false);
				break;
			}
		} else if (toShare instanceof Bitmap) {
			SHARE_TYPE = 1;
			Bitmap bmpToShare = (Bitmap) toShare;
			Weixin.sharePic(bmpToShare, false);
		}
	}

	protected void onBtnFriendClick() {
		if (toShare instanceof MediaInfo) {
			SHARE_TYPE = 0;
			MediaInfo musicToShare = (MediaInfo) toShare;
			switch (musicToShare.getMediaType()) {
			case MUSIC:
				Weixin.shareHelpMusic(
						Game.web_GetWebHost() + "upload/packet_lib/"
								+ musicToShare.getPackage().getID() + "/Content/"
								+ musicToShare.getID() + "."
								+ musicToShare.getFileExt(),
						ResourceDecoder.DecodeBitmap(CDirector.assets
								.getIS("png/View/Share/ShareMusic.jpg")),
						"请问" + musicToShare.getQuestion(), "快来帮帮我！", true);
				break;
			case IMAGE:
				Bitmap image;
				if (musicToShare.getPackage().isInternal()) {
					image = CDirector.assets.loadBitmap(musicToShare
							.getFilePath());
				} else {
					image = CDirector.sdResource.loadBitmap(musicToShare
							.getFilePath());
				}
				// Unlike the Weixin button, this passes an empty string where the Weixin button
				// passes the question text, and the question text in the next slot.
				Weixin.shareHelpImage(
						Game.web_GetWebHost() + "upload/packet_lib/"
								+ musicToShare.getPackage().getID() + "/Content/"
								+ musicToShare.getID() + "."
								+ musicToShare.getFileExt(), image, "",
						"请问" + musicToShare.getQuestion(), true);
				break;
			}
		} else if (toShare instanceof Bitmap) {
			SHARE_TYPE = 1;
			Bitmap bmpToShare = (Bitmap) toShare;
			Weixin.sharePic(bmpToShare, true);
		}
	}

	/**
	 * Must run after a share click has set SHARE_TYPE; since the field starts at 0, a call with no
	 * earlier click logs the help event. A value other than 0 or 1 logs no event, but the toast
	 * still shows.
	 */
	public static void onShareSuccess() {
		if (SHARE_TYPE == 0) {
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_SHARE_HELP);
		} else if (SHARE_TYPE == 1) {
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_SHARE_WIN);
		}
		CDirector.makeToast("发送成功");
	}
}
