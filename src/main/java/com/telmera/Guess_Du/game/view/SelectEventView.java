/*
 * Builds a screen that lists events fetched from the server, one row per event, showing its
 * reward, saved progress and one action button chosen by the event's state. onCreate fetches the
 * event list and the event count while a waiting view covers the screen, then adds one EventOption
 * per JSON entry to a single-column list. Each row loads its icon from local storage or starts an
 * EventImgDownloader. When the download finishes, the downloader finds the row again through the
 * view stack, the two tags and the row's index. A row moves from joinable to reward-ready once its
 * saved progress reaches its count, and to done after the server accepts a reward claim.
 */
package com.telmera.Guess_Du.game.view;

import android.graphics.Bitmap;
import android.text.Layout.Alignment;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.EventGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.download.CFileDownloader;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectEventView extends CView {
	public static final String TAG_DIALOG_FRAME = "tagDialogFrame";
	public static final String TAG_LIST_EVENT = "tagListEvent";

	@Override
	protected void onCreate() {
		// The waiting view is pushed before any layout or network work and popped at the end of
		// onCreate, so it covers the blocking fetches below.
		CDirector.pushView(new WaitingView(this, "正在连接..."));

		CPic bg = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background.jpg"));
		bg.setPosition(screenLeft, screenTop);
		rootLayer.addChild(bg);

		bg = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background2.png"));
		bg.setPosition(this, Pos.CENTER, Pos.BOTTOM);
		rootLayer.addChild(bg);

		Bitmap bmpEventItem = CDirector.assets.loadBitmap("png/View/Event/Event.png");

		DialogFrame df = new DialogFrame(this);
		// The frame is 20 pixels wider than one event item, leaving room around the single column,
		// and 120 pixels shorter than the screen.
		df.setSize(bmpEventItem.getWidth() + 20, screenHeight - 120);
		df.addTitle(CDirector.assets.loadBitmap("png/View/Event/TxtEvent.png"));
		df.addBackButton();
		df.setPosition(this, Pos.CENTER, Pos.CENTER);
		rootLayer.addChild(df, 0, TAG_DIALOG_FRAME);

		// item列表
		CList list = new CList(this, df.getContentBg().getWidth(), df.getContentBg().getHeight());
		list.setPosition(df.getContentBg(), Pos.CENTER, Pos.CENTER);
		list.setColumeItems(1);
		list.setItemSize(bmpEventItem.getWidth(), bmpEventItem.getHeight());
		// The horizontal margin centres the one column: a 400-pixel list with 360-pixel items gets
		// 20 pixels on each side.
		list.setItemMargin((list.getWidth() - list.getItemSizeW()) / 2, 10);
		// TAG_DIALOG_FRAME and TAG_LIST_EVENT are the path EventImgDownloader.onFinish uses to
		// find this list again, so these tags and the parent chain must stay in step with that
		// lookup.
		df.getContentBg().addChild(list, 0, TAG_LIST_EVENT);

		try {
			// 获取服务器上的Event列表
			String jsonStr = Game.web_FetchEventList();
			try {
				// A count that is not a number keeps the old one, and the list is still shown.
				Game.eventCount = Game.web_QueryEventCount();
			} catch (NumberFormatException e) {
			}

			// 将JSON格式转化为对象数组
			if (jsonStr.length() > 0) {
				JSONArray eventArr = new JSONArray(jsonStr);
				EventOption option;
				for (int i = 0; i < eventArr.length(); ++i) {
					option = new EventOption(eventArr.getJSONObject(i));
					// The row's index is its event ID rather than its position, so the downloader
					// can fetch the row with getChildByIndex(eventID).
					option.setIndex(option.getEventID());
					list.addChild(option);
				}
			} else {
				// An empty reply means there are no events; the label is added to rootLayer, not
				// to the list, and is only positioned over it.
				CLabel lblMsg = new CLabel("亲，暂时还没有活动哦~", 300, 40);
				lblMsg.setPosition(list, Pos.CENTER, Pos.CENTER);
				lblMsg.setTextSize(25);
				rootLayer.addChild(lblMsg);
			}

		} catch (IOException e) {
			// On a failed fetch the view stack is unwound to a single view, removing the waiting
			// view and not just popping it.
			CDirector.popViewToCount(1);
			new MsgDialog().setMessage("获取活动内容出错！").addYesButton().show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Reason", "获取活动列表出错：IOException");
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_CONNECT_FAIL, map);
			return;
		} catch (JSONException e) {
			CDirector.popViewToCount(1);
			new MsgDialog().setTitle("获取任务内容出错！").addYesButton().show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Reason", "获取活动列表出错：JSONException");
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_CONNECT_FAIL, map);
			return;
		} catch (NumberFormatException e) {
		}

		CDirector.popView();
	}

	// 返回
	@Override
	protected void onBackKeyPressed() {
		CDirector.popView();
	}

	/**
	 * Downloads one event icon to the data path as EventImg/<eventID>.png, the same path that
	 * EventOption.refreshImg checks. While it runs, it is registered in Game.downloadMap under its
	 * URL.
	 */
	private static class EventImgDownloader extends CFileDownloader {
		private int eventID;

		public EventImgDownloader(EventOption option) {
			super(option.iconUrl, CDirector.sdResource.getDataPath(), 1, "EventImg/" + option
					.eventID + ".png");
			eventID = option.eventID;
		}

		@Override
		protected void onStart() {
			Game.downloadMap.put(getUrl(), this);
		}

		@Override
		protected void onError(String msg) {
			Game.downloadMap.remove(getUrl());
		}

		@Override
		protected void onFinish() {
			// The entry is removed before the row is refreshed. Only the first SelectEventView on
			// the stack is searched, and if that row is gone, nothing happens.
			Game.downloadMap.remove(getUrl());
			for (CView view : CDirector.getViewStack()) {
				if (view instanceof SelectEventView) {
					DialogFrame df = (DialogFrame) view.rootLayer.getChildByTag(TAG_DIALOG_FRAME);
					CList list = (CList) df.getContentBg().getChildByTag(TAG_LIST_EVENT);
					EventOption option = (EventOption) list.getChildByIndex(eventID);
					if (option != null) {
						option.refreshImg();
					}
					break;
				}
			}
		}
	}

	/**
	 * One event row. Its constructor reads the fields from a JSON object, lays out the labels and
	 * buttons, restores saved progress and either shows a cached icon or starts a download.
	 */
	public class EventOption extends CPic {
		private final static String TAG_PIC_IMG = "tagPicImg";
		private final static String TAG_LBL_PROGRESS = "tagLblProgress";
		private final static String TAG_BTN_JOIN = "tagBtnJoin";
		private final static String TAG_BTN_REWARD = "tagBtnReward";
		private final static String TAG_BTN_DONE = "tagBtnDone";

		private final static int STATE_CAN_JOIN = 0;
		private final static int STATE_GET_REWARD = 1;
		private final static int STATE_HAVE_DONE = 2;

		private int eventID;
		/**
		 * Holds STATE_CAN_JOIN, STATE_GET_REWARD or STATE_HAVE_DONE, as first reported by the
		 * server and then changed by finishEvent and getReward.
		 */
		private int state;
		private String iconUrl;

		private String name;
		private String desc;
		private int count;
		private int propID;
		private int amount;
		/**
		 * Saved locally under KEY_EVENT_PROGRESS formatted with the event ID; it is not part of
		 * the server JSON.
		 */
		private int progress;

		public EventOption(JSONObject jObject) throws JSONException {
			super(CDirector.assets.loadBitmap("png/View/Event/Event.png"));

			eventID = jObject.getInt("EventID");
			name = jObject.getString("EventName");
			desc = jObject.getString("EventDesc");
			count = jObject.getInt("Count");
			// Money is folded into a prop ID from 1 upward and capped at 6: Money 23 gives 3 + 1 =
			// 4, and Money 37 gives 8, which is capped to 6.
			propID = jObject.getInt("Money") % 10 + 1;
			if (propID > 6) {
				propID = 6;
			}
			// Honour 250 gives 50 + 1 = 51 of the reward prop; a non-negative Honour always gives
			// 1 to 100.
			amount = jObject.getInt("Honour") % 100 + 1;
			state = jObject.getInt("EventState");
			iconUrl = jObject.getString("Icon");

			CPic img = new CPic(CDirector.assets.loadBitmap("png/View/Event/DefaultImg.jpg"));
			img.setSize(Game.EVENT_ICON_WIDTH, Game.EVENT_ICON_HEIGHT);
			img.setPosition(this, Pos.LEFT, Pos.CENTER);
			img.moveBy(20, 0);
			addChild(img, 0, TAG_PIC_IMG);

			CPic picCover = new CPic(CDirector.assets.loadBitmap("png/View/Event/ImgCover.png"));
			picCover.setPosition(img, Pos.CENTER, Pos.CENTER);
			addChild(picCover);

			CLabel lblName = new CLabel(CDirector.assets.loadBitmap("png/View/Event/NameBg.png"));
			lblName.setText(name);
			lblName.setPosition(picCover, Pos.RIGHT_OUT, Pos.TOP);
			lblName.moveBy(8, 0);
			lblName.setTextSize(16);
			lblName.setTextColor(0xffffffff);
			addChild(lblName);

			CLabel lblProgress = new CLabel("", 200, lblName.getHeight());
			lblProgress.setPosition(lblName, Pos.RIGHT_OUT, Pos.CENTER);
			lblProgress.moveBy(5, 0);
			lblProgress.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblProgress.setTextColor(0xfff76e08);
			lblProgress.setTextSize(16);
			addChild(lblProgress, 0, TAG_LBL_PROGRESS);

			// The description width is whatever is left to the right of the icon cover, minus a
			// 20-pixel gap.
			CLabel lblDesc = new CLabel(desc, getRight() - picCover.getRight() - 20, 60);
			lblDesc.setPosition(lblName, Pos.LEFT, Pos.BOTTOM_OUT);
			lblDesc.moveBy(0, 5);
			lblDesc.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblDesc.setTextAlignY(Alignment.ALIGN_NORMAL);
			lblDesc.setTextSize(14);
			lblDesc.setTextColor(0xff964f00);
			addChild(lblDesc);

			Prop prop = Game.propManager.getProp(propID);
			CLabel lblCoin = new CLabel("奖励：" + prop.getDisplayName(), 110, 20);
			lblCoin.setPosition(picCover, Pos.RIGHT_OUT, Pos.BOTTOM);
			lblCoin.moveBy(8, -5);
			lblCoin.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblCoin.setTextSize(15);
			lblCoin.setTextBold(true);
			lblCoin.setTextColor(0xfff76e08);
			addChild(lblCoin);

			CPic picReward = new CPic(CDirector.assets.loadBitmap(prop.getIconPath()));
			picReward.setScale(0.5f);
			picReward.setPosition(lblCoin, Pos.RIGHT_OUT, Pos.CENTER);
			addChild(picReward);

			CLabel lblScore = new CLabel("×" + amount, 40, 20);
			lblScore.setPosition(picReward, Pos.RIGHT_OUT, Pos.CENTER);
			lblScore.moveBy(2, 0);
			lblScore.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblScore.setTextSize(20);
			lblScore.setTextBold(true);
			lblScore.setTextColor(0xfff76e08);
			addChild(lblScore);

			// The three buttons must exist before setState runs, because it looks them up by tag.
			initBtnJoin();
			initBtnReward();
			initBtnDone();

			// 设置状态与进度
			setState(state);

			if (state != STATE_HAVE_DONE) {
				progress = CDirector.config.getInt(String.format(Game.KEY_EVENT_PROGRESS, eventID), 0);
				lblProgress.setText("完成进度：" + progress + "/" + count);
				// Progress that already equals the count on a joinable event moves the row
				// straight to reward-ready and reports that to the server.
				if (progress == count && state == STATE_CAN_JOIN) {
					finishEvent();
				}
			} else {
				progress = 0;
				lblProgress.setVisible(false);
			}

			// refreshImg returns false when no cached icon exists, so a download is started only
			// in that case; the downloader calls refreshImg again when the download finishes.
			if (!refreshImg()) {
				new EventImgDownloader(this).start();
			}
		}

		public boolean refreshImg() {
			String path = "EventImg/" + eventID + ".png";
			boolean result = false;
			if (CDirector.sdResource.isFileExist(path)) {
				CPic img = (CPic) getChildByTag(TAG_PIC_IMG);
				img.setBitmap(CDirector.sdResource.loadBitmap(path));
				result = true;
			}

			return result;
		}

		/**
		 * Each known state shows exactly one of the three buttons. Any other value changes no
		 * visibility, and since all three buttons start hidden, such a row shows no button.
		 */
		public void setState(int state) {
			this.state = state;

			switch (state) {
			case STATE_CAN_JOIN:
				getChildByTag(TAG_BTN_JOIN).setVisible(true);
				getChildByTag(TAG_BTN_REWARD).setVisible(false);
				getChildByTag(TAG_BTN_DONE).setVisible(false);
				break;
			case STATE_GET_REWARD:
				getChildByTag(TAG_BTN_JOIN).setVisible(false);
				getChildByTag(TAG_BTN_REWARD).setVisible(true);
				getChildByTag(TAG_BTN_DONE).setVisible(false);
				break;
			case STATE_HAVE_DONE:
				getChildByTag(TAG_BTN_JOIN).setVisible(false);
				getChildByTag(TAG_BTN_REWARD).setVisible(false);
				getChildByTag(TAG_BTN_DONE).setVisible(true);
				break;
			}
		}

		public int getEventID() {
			return eventID;
		}

		/** 进入任务内容 **/
		public void startEvent() {
			// Every entry of the detail reply must resolve to a downloaded package and a song
			// inside it. The first failure shows a message and returns, so the game view opens
			// only with a complete play list.
			try {
				String jsonStr = Game.web_GetEventDetail(eventID);

				JSONArray jsonArray = new JSONArray(jsonStr);
				MediaInfo[] playList = new MediaInfo[jsonArray.length()];
				for (int i = 0; i < playList.length; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					MediaPackage mp = Game.packageManager.getPackage(jsonObj.getInt("PackageID"));
					// 包不存在
					if (mp == null) {
						new MsgDialog().setMessage("未找到所需的包信息！您可能需要检查一下更新。").addYesButton().show();
						return;
					}
					// 包未下载
					if (mp.isNeedDownload()) {
						new MsgDialog().setMessage("主题包[" + mp.getDescription() + "]需要下载\n请前往单人模式下载！").addYesButton().show();
						return;
					}
					// 歌曲不存在
					MediaInfo mi = mp.getMediaInfo(jsonObj.getInt("MusicID"));
					if (mi == null) {
						new MsgDialog().setMessage("主题包中未找到指定歌曲！您可能需要检查一下更新。").addYesButton().show();
						return;
					}
					playList[i] = mi;
				}

				// The saved progress is passed into the game view together with the play list.
				CDirector.pushView(new EventGameView(eventID, playList, progress));
			} catch (IOException e) {
				CDirector.popViewToCount(1);
				new MsgDialog().setMessage("获取任务内容出错！").addYesButton().show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Reason", "获取活动内容出错：IOException");
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_CONNECT_FAIL, map);
			} catch (JSONException e) {
				CDirector.popViewToCount(1);
				new MsgDialog().setMessage("获取任务内容出错！").addYesButton().show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Reason", "获取活动内容出错：JSONException");
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_CONNECT_FAIL, map);
			}
		}

		/** 设置进度 **/
		public void setProgress(int value) {
			progress = value;
			CLabel lblProgress = (CLabel) getChildByTag(TAG_LBL_PROGRESS);
			lblProgress.setText("完成进度：" + progress + "/" + count);
			// Progress is written to local config as well as to the label, so the constructor can
			// restore it the next time the list is built.
			CDirector.config.putInt(String.format(Game.KEY_EVENT_PROGRESS, eventID), progress);
		}

		/** 完成任务 **/
		public void finishEvent() {
			// The row switches locally first; if the server update throws an IOException, the
			// error is dropped and the row stays reward-ready.
			setState(STATE_GET_REWARD);
			try {
				Game.web_UpdateEvnet(eventID, state);
			} catch (IOException e) {
			}
		}

		/** 领取奖励 **/
		public void getReward() {
			CDirector.pushView(new WaitingView(SelectEventView.this, "正在连接..."));

			// 向服务器发送领取奖励请求
			try {
				// The reply is parsed only to confirm it is a number; a non-numeric reply is
				// handled as a failed claim. The value 2 matches STATE_HAVE_DONE.
				Integer.parseInt(Game.web_UpdateEvnet(eventID, 2));
				setState(STATE_HAVE_DONE);
			} catch (IOException e) {
				// Only the waiting view is popped here, so the list stays open after a failed
				// claim.
				CDirector.popView();
				new MsgDialog().setMessage("领取奖励失败！").addYesButton().show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Reason", "领取奖励失败：IOException");
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_CONNECT_FAIL, map);
				return;
			} catch (NumberFormatException e) {
				CDirector.popView();
				new MsgDialog().setMessage("领取奖励失败！").addYesButton().show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Reason", "领取奖励失败：NumberFormatException");
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_CONNECT_FAIL, map);
				return;
			}

			// 更新活动数量
			try {
				// Any failure while refreshing the count is ignored, because the claim has already
				// succeeded.
				Game.eventCount = Game.web_QueryEventCount();
			} catch (Exception e) {
			}

			// 奖励发放
			CDirector.popView();
			// PropRewardDialog credits the prop when it is built.
			CDirector.config.removeValue(String.format(Game.KEY_EVENT_PROGRESS, eventID));

			// 显示弹出框
			new PropRewardDialog(new int[]{ propID, amount }).show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("EventID", Integer.toString(eventID));
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_GET_REWARD, map);
		}

		// 初始化“加入”按钮
		private void initBtnJoin() {
			CButton btnJoin = new CButton(CDirector.assets.loadBitmap("png/View/Event/BtnJoinNormal.png"),
					CDirector.assets.loadBitmap("png/View/Event/BtnJoinSelected.png")) {
				@Override
				public void onClick() {
					EventOption.this.startEvent();
				}
			};
			// All three buttons share the same spot at the bottom right, inset by 10 pixels;
			// setState decides which one is visible.
			btnJoin.setPosition(this, Pos.RIGHT, Pos.BOTTOM);
			btnJoin.moveBy(-10, -10);
			btnJoin.setVisible(false);
			addChild(btnJoin, 0, TAG_BTN_JOIN);
		}

		// 初始化“领取奖励”按钮
		private void initBtnReward() {
			CButton btnReward = new CButton(CDirector.assets.loadBitmap("png/View/Event/BtnRewardNormal.png"),
					CDirector.assets.loadBitmap("png/View/Event/BtnRewardSelected.png")) {
				@Override
				public void onClick() {
					EventOption.this.getReward();
				}
			};
			btnReward.setPosition(this, Pos.RIGHT, Pos.BOTTOM);
			btnReward.moveBy(-10, -10);
			btnReward.setVisible(false);
			addChild(btnReward, 0, TAG_BTN_REWARD);
		}

		// 初始化“已完成”按钮
		private void initBtnDone() {
			CButton btnDone = new CButton(CDirector.assets.loadBitmap("png/View/Event/BtnDoneNormal.png"),
					CDirector.assets.loadBitmap("png/View/Event/BtnDoneSelected.png")) {
				@Override
				public void onClick() {
					new MsgDialog().setMessage("您已参加过此任务！").addYesButton().show();
				}
			};
			btnDone.setPosition(this, Pos.RIGHT, Pos.BOTTOM);
			btnDone.moveBy(-10, -10);
			btnDone.setVisible(false);
			addChild(btnDone, 0, TAG_BTN_DONE);
		}
	}
}
