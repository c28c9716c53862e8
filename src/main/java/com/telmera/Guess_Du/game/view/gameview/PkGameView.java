/*
 * Runs the multiplayer head-to-head round screen: a room header, four player slots, the timed
 * media quiz, prop buttons and a ready/idle/change-room/exit bar. A round moves through
 * prepareStart, which adds a three-step countdown layer, then startGame, which shows the first
 * media item and starts the timer and the schedule. Each correct answer goes through onGameWin,
 * which reports progress and picks the next unpassed item. endGame resets the screen to the lobby
 * state. The network client drives refreshUserInfo for the player slots, and that method shares
 * leadProgress and mediaList with the round logic.
 */
package com.telmera.Guess_Du.game.view.gameview;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.media.MediaDisplayer;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.ShareView;
import com.telmera.Guess_Du.game.view.store.StoreView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CCallBack;
import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.action.finite.CScaleTo;
import com.telmera.libcgame.action.finite.CTiltTo;
import com.telmera.libcgame.action.group.CSequence;
import com.telmera.libcgame.action.group.CSpawn;
import com.telmera.libcgame.action.infinite.CRepeatForever;
import com.telmera.libcgame.schedule.ISchedule;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.animation.CAnimate;
import com.telmera.libcgame.ui.animation.CAnimation;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.telmera.libcgame.ui.widget.CProcess;
import com.umeng.analytics.game.UMGameAgent;

public class PkGameView extends GameView implements ISchedule {

	public static final String TAG_PIC_TOPBAR = "tagPicTopbar";
	public static final String TAG_LBL_ROOM_ID = "tagLblRoomID";

	public static final String TAG_PIC_USERLIST = "tagPicUserList";
	public static final String TAG_USER = "tagUser";
	public static final String TAG_BTN_READY = "tagBtnReady";
	public static final String TAG_BTN_IDLE = "tagBtnIdle";
	public static final String TAG_BTN_EXIT = "tagBtnExit";
	public static final String TAG_BTN_CHANGE = "tagBtnChange";
	public static final String TAG_TALK_TOAST = "tagTalkToast";

	public static final String TAG_LAYER_BUTTONS = "tagButtons";

	public static final String TAG_PROCESS_TIME = "tagProcessTime";

	public static final String TAG_BTN_SHARE = "tagBtnShare";// 求助

	public static final String TAG_BTN_ATTACK = "tagBtnAttack";// 迷雾
	public static final String TAG_BTN_SHIELD = "tagBtnShield";// 护盾
	public static final String TAG_BTN_SKIP = "tagBtnSkip";// 跳过

	public static final String TAG_ACT_SCALE = "tagActScale";

	/**
	 * Media items for the current round; passList below runs parallel to it, one flag per item.
	 */
	private MediaInfo[] mediaList;
	private boolean[] passList;
	/**
	 * Number of items this player has passed in the round, reported to the client on each change.
	 */
	private int progress = 0;
	/**
	 * Highest finish count seen so far among all players; refreshUserInfo uses it to decide which
	 * slots show the lead marker.
	 */
	private int leadProgress = 0;
	/**
	 * Index into mediaList of the item currently on screen.
	 */
	private int mediaIndex = 0;

	/**
	 * Round length, used as the time bar's maximum and as the starting remaining time, so it
	 * shares getRemainingTime's unit of milliseconds.
	 */
	private int totalTime = 0;
	/**
	 * Absolute wall-clock deadline in milliseconds; getRemainingTime is measured against it.
	 */
	private long expectEndTime = 0;

	/**
	 * True unless the local player's mode is the image package type, in which case background
	 * music keeps playing during rounds.
	 */
	private boolean stopBgm = true;

	@Override
	protected void onCreate() {
		// Order matters: initTimeProcess and the prop buttons read the media displayer's position,
		// initButtons sizes itself from the bottom bar, and initBtnShare repositions the hint and
		// exclude buttons, so those must already exist.
		initBg();
		initTopBar();
		initUsers();
		initMediaDisplayer();
		initTimeProcess();
		initBottomBar();
		initButtons();
		initBtnHint();
		initBtnExclude();
		initBtnShare();// 求助
		initBtnAttack();// 迷雾
		initBtnShield();// 护盾
		initBtnSkip();// 跳过

		// All in-round buttons start hidden; startGame shows them and endGame hides them again.
		rootLayer.getChildByTag(TAG_BTN_HINT).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_EXCLUDE).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_SHARE).setVisible(false);

		rootLayer.getChildByTag(TAG_BTN_ATTACK).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_SHIELD).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_SKIP).setVisible(false);

		// Clears the displayed media so nothing shows before a round starts.
		setMedia(null);

		stopBgm = (Game.client.getLocalUser().getPkmode() != MediaPackage.PackageType.IMAGE
				.toInt());
	}

	public final void setRoomID(String roomID) {
		((CLabel) rootLayer.getChildByTag(TAG_PIC_TOPBAR).getChildByTag(
				TAG_LBL_ROOM_ID)).setText(roomID);
	}

	public final int getTotalTime() {
		return totalTime;
	}

	public final void setTotalTime(int time) {
		totalTime = time;
		((CProcess) rootLayer.getChildByTag(TAG_PROCESS_TIME))
				.setMaxValue(totalTime);
	}

	public final long getRemainingTime() {
		// Can go negative once the deadline has passed, because nothing clamps it.
		return expectEndTime - System.currentTimeMillis();
	}

	public final void setRemainingTime(long time) {
		// Stores a deadline rather than a countdown, so no per-frame decrement is needed. For
		// example, 60000 gives a deadline 60 seconds from now.
		expectEndTime = System.currentTimeMillis() + time;
	}

	public final MediaInfo[] getMediaList() {
		return mediaList;
	}

	/**
	 * Resets every pass flag, so a new list always starts a round with nothing passed. The list
	 * must be set before startGame or refreshUserInfo during a game, because both read it.
	 */
	public final void setMediaList(MediaInfo[] list) {
		mediaList = list;
		passList = new boolean[mediaList.length];
		for (int i = 0; i < passList.length; i++) {
			passList[i] = false;
		}
	}

	public final int getLeadProgress() {
		return leadProgress;
	}

	public final void setLeadProgress(int progress) {
		leadProgress = progress;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int p) {
		progress = p;
		Game.client.reportProgress(progress);
	}

	/**
	 * PK_游戏开始前准备 <br/>
	 * 
	 */
	public void prepareStart() {
		// Passes this view to popViewTo before the countdown is added.
		CDirector.popViewTo(this);

		if (stopBgm) {
			Game.bgmManager.stop();
		}

		// The countdown layer goes in at z-order 2, above the layers added at 0 and 1. When it
		// finishes, it calls startGame itself.
		rootLayer.addChild(new PrepareStart(), 2);
	}
	/**
	 * PK_游戏开始 <br/>
	 * 
	 */
	public void startGame() {
		// Resets all per-round counters before the first item is shown. mediaList must be
		// non-empty, because index 0 is read here.
		progress = 0;
		leadProgress = 0;
		mediaIndex = 0;
		setMedia(mediaList[mediaIndex]);

		rootLayer.getChildByTag(TAG_BTN_HINT).setVisible(true);
		rootLayer.getChildByTag(TAG_BTN_EXCLUDE).setVisible(true);
		rootLayer.getChildByTag(TAG_BTN_SHARE).setVisible(true);

		rootLayer.getChildByTag(TAG_BTN_ATTACK).setVisible(true);
		rootLayer.getChildByTag(TAG_BTN_SHIELD).setVisible(true);
		rootLayer.getChildByTag(TAG_BTN_SKIP).setVisible(true);

		// The lobby control bar is hidden for the whole round and brought back in endGame.
		rootLayer.getChildByTag(TAG_LAYER_BUTTONS).setVisible(false);

		// Option and blank layers are rebuilt for the current media item; the blank layer is
		// needed by the position check that follows.
		initOptions();
		initBlanks();

		//如果遮罩靠上则下滑
		CLayer blankLayer = (CLayer) rootLayer
				.getChildByTag(TAG_LAYER_BLANK);
		CObject topBlank = blankLayer.getChildList().get(0);
		CObject btnExtra = rootLayer.getChildByTag(TAG_BTN_SHARE);// 求助按钮
		// If the first blank would overlap the share button, the whole blank layer moves so its
		// top sits 5 units past that button's bottom. For example, with the button bottom at 400
		// and the blank top at 380, it moves by 25.
		if (topBlank.getTop() < btnExtra.getBottom() + 5) {
			blankLayer.moveBy(0,
					(btnExtra.getBottom() + 5) - topBlank.getTop());
		}
		
		((MediaDisplayer) rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER))
				.play();

		// The timer starts full, and the schedule is registered only now, so the low-time check
		// runs only while a round is live.
		setRemainingTime(getTotalTime());
		rootLayer.getChildByTag(TAG_PROCESS_TIME).setVisible(true);
		CDirector.schedule.registSchedule(this, this);
	}

	/**
	 * PK_游戏结束 <br/>
	 *
	 */
	public void endGame() {
		// Clearing playingMedia also stops the low-time branch in schedule from firing.
		setMedia(null);

		leadProgress = 0;

		// Removes the schedule in case the round ended before the quarter-time threshold was
		// reached.
		CDirector.schedule.removeSchedule(this);

		rootLayer.removeChildByTag(TAG_LAYER_OPTION);
		rootLayer.removeChildByTag(TAG_LAYER_BLANK);

		rootLayer.getChildByTag(TAG_PROCESS_TIME).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_HINT).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_EXCLUDE).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_SHARE).setVisible(false);

		rootLayer.getChildByTag(TAG_BTN_ATTACK).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_SHIELD).setVisible(false);
		rootLayer.getChildByTag(TAG_BTN_SKIP).setVisible(false);

		rootLayer.getChildByTag(TAG_LAYER_BUTTONS).setVisible(true);

		// 恢复外观
		CDirector.action.removeActionByTag(TAG_ACT_SCALE
				+ TAG_BTN_HINT);
		CDirector.action.removeActionByTag(TAG_ACT_SCALE
				+ TAG_BTN_EXCLUDE);
		rootLayer.getChildByTag(TAG_BTN_HINT).setColorScale(1, 1, 1);
		rootLayer.getChildByTag(TAG_BTN_EXCLUDE).setColorScale(1, 1, 1);
		// Undoes the touch lock that onGameWin sets once every item is passed.
		rootLayer.setChildTouchEnabled(true);

		// Restarts music only if prepareStart stopped it and it is not already playing.
		if (stopBgm) {
			if (!Game.bgmManager.isPlaying()) {
				Game.bgmManager.start();
			}
		}
	}

	@Override
	protected void onClose() {
		super.onClose();

		if (stopBgm) {
			if (!Game.bgmManager.isPlaying()) {
				Game.bgmManager.start();
			}
		}
		// A player closing the view while still BUSY is in a running round, so an analytics
		// give-up event is recorded.
		if (Game.client.getLocalUser().getState() == User.UserState.BUSY) {
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_PK_GAME_GIVE_UP);
		}
	}

	@Override
	public void schedule(float dt) {
		// Fires once remaining time drops below a quarter of the total. For example, with a total
		// of 60000 the check first passes under 15000.
		if (((playingMedia != null) && (getRemainingTime() < getTotalTime() * 0.25f))) {
			// 剩余时间不足四分之一时，提示和排除按钮循环变化外观
			if (CDirector.action.getActionByTag(TAG_ACT_SCALE
					+ TAG_BTN_HINT) == null) {
				// Two 0.5-second steps, one to the altered look and one back to normal, repeat
				// forever as a one-second pulse.
				CTiltTo action1 = new CTiltTo(0.5f, 1f, 0.65f, 0.65f);
				CTiltTo action2 = new CTiltTo(0.5f, 1f, 1f, 1f);
				CSequence action3 = new CSequence(action1, action2);
				CRepeatForever action4 = new CRepeatForever(action3);
				action4.setTag(TAG_ACT_SCALE + TAG_BTN_HINT);
				rootLayer.getChildByTag(TAG_BTN_HINT).postAction(action4);
			}
			if (CDirector.action.getActionByTag(TAG_ACT_SCALE
					+ TAG_BTN_EXCLUDE) == null) {
				CTiltTo action1 = new CTiltTo(0.5f, 1f, 0.65f, 0.65f);
				CTiltTo action2 = new CTiltTo(0.5f, 1f, 1f, 1f);
				CSequence action3 = new CSequence(action1, action2);
				CRepeatForever action4 = new CRepeatForever(action3);
				action4.setTag(TAG_ACT_SCALE + TAG_BTN_EXCLUDE);
				rootLayer.getChildByTag(TAG_BTN_EXCLUDE)
						.postAction(action4);
			}
			// The schedule removes itself after posting the animations, so this check does no more
			// work for the rest of the round.
			CDirector.schedule.removeSchedule(this);
		}
	}

	@Override
	protected void onGameWin() {
		// Marks the current item passed before searching, so the search never returns it.
		passList[mediaIndex] = true;
		setProgress(progress + 1);

		int nextMusicIndex = getNextMediaIndex();
		if (nextMusicIndex != -1) {
			nextMedia(nextMusicIndex);
		} else { // 全部通过
			// With every item passed, touch is disabled and the round waits for endGame from
			// outside.
			rootLayer.setChildTouchEnabled(false);
		}
	}

	/**
	 * 获取下一个未pass的音乐下标
	 * 
	 * @return -1 all achieved
	 */
	public int getNextMediaIndex() {
		// Searches circularly from the item after the current one, wrapping at the end and
		// checking the current index last. For example, with four items, the current index 2 and
		// flags F,T,T,F, it checks 3 and returns it. When all are true, it comes back to the start
		// and returns -1.
		int result = mediaIndex;
		do {
			result++;
			if (result == passList.length) {
				result = 0;
			}

			if (passList[result] == false) {
				return result;
			}
		} while (result != mediaIndex);

		return -1;
	}

	/**
	 * 下一个媒体
	 */
	public void nextMedia(int nextMusicIndex) {
		// Old option and blank layers are removed before rebuilding, so layers for two items never
		// stack.
		mediaIndex = nextMusicIndex;
		setMedia(mediaList[mediaIndex]);

		rootLayer.removeChildByTag(TAG_LAYER_OPTION);
		rootLayer.removeChildByTag(TAG_LAYER_BLANK);

		initOptions();
		initBlanks();

		((MediaDisplayer) rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER)).play();
	}

	/**
	 * 刷新指定用户信息
	 * 
	 * @param slotID
	 *            用户槽ID
	 */
	public void refreshUserInfo(int slotID) {
		// The slot widget comes from the tag TAG_USER plus the slot number, matching how initUsers
		// named it. slotID must be in the range 0 to 3.
		UserInfo info = (UserInfo) rootLayer.getChildByTag(TAG_PIC_USERLIST)
				.getChildByTag(TAG_USER + slotID);

		User user = Game.client.getUsers()[slotID];

		if (user == null) {
			info.clear();
		} else {
			// The branch depends on the local player's state, not on the slot player's state.
			// Other states leave the slot unchanged.
			switch (Game.client.getLocalUser().getState()) {
			case IDLE:
			case READY:
				// Lobby view: the lead and dizzy markers from the last round are cleared, and the
				// slot shows name, title and win rate.
				info.unmarkLead();
				info.unmarkDizzy();
				if (slotID == Game.client.getLocalUser().getSlotID()) {
					info.markMe();
				} else {
					info.unmarkMe();
				}
				info.setName(user.getNickName());
				info.setTitle(Game.getTitlePath(user.getReputation()));
				info.setWinRate("胜率" + user.getWinRate() + "%");
				// Any state other than READY or IDLE leaves the ready marker as it was.
				if (user.getState() == User.UserState.READY) {
					info.markReady();
				} else if (user.getState() == User.UserState.IDLE) {
					info.unmarkReady();
				}

				break;
			case BUSY:
				info.unmarkReady();
				// Escaped players never show the dizzy animation, even if still under attack.
				if (user.isEscape()) {
					info.unmarkDizzy();
				} else if (user.getBeAttackedTime() > 0) {
					info.markDizzy();
				} else {
					info.unmarkDizzy();
				}
				info.setProgress(user.getFinishCount() + "/"
						+ getMediaList().length);
				// A player who passes the recorded lead gets the marker and raises the bar; one
				// below it loses the marker; one equal to it keeps whatever was shown. For
				// example, with the lead at 3, a player at 4 is marked and the lead becomes 4, and
				// a later refresh of a player at 3 unmarks them.
				if (user.getFinishCount() > getLeadProgress()) {
					info.markLead();
					setLeadProgress(user.getFinishCount());
				} else if (user.getFinishCount() < getLeadProgress()) {
					info.unmarkLead();
				}
			
				if (user.isEscape()) {
					info.markEscape();
				} else {
					info.unmarkEscape();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * PK_初始化顶栏 <br/>
	 * 
	 */
	protected void initTopBar() {
		// top bar
		CPic topBar = new CPic(
				CDirector.assets.loadBitmap("png/View/Common/TopBar.png"));
		topBar.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
		// The top bar is tagged so setRoomID and initUsers can find it later.
		rootLayer.addChild(topBar, 0, TAG_PIC_TOPBAR);

		// room id
		CPic picRoomID = new CPic(
				CDirector.assets.loadBitmap("png/View/Game/Pk/RoomID.png"));
		picRoomID.setPosition(topBar, CObject.Pos.LEFT, CObject.Pos.CENTER);
		picRoomID.moveBy(30, 0);
		topBar.addChild(picRoomID);

		// room number
		CLabel lblRoomID = new CLabel("", 60, 25);
		lblRoomID.setPosition(picRoomID, CObject.Pos.LEFT, CObject.Pos.CENTER);
		lblRoomID.moveBy(58, 0);
		lblRoomID.setTextSize(20);
		lblRoomID.setTextColor(0xffffffff);
		// The room label starts empty and is filled through setRoomID.
		topBar.addChild(lblRoomID, 0, TAG_LBL_ROOM_ID);
	}

	/**
	 * PK_初始化用户 <br/>
	 * 
	 */
	protected void initUsers() {
		CPic picUserListBg = new CPic(CDirector.assets
				.loadBitmap("png/View/Game/Pk/UserListBg.png"));
		picUserListBg.setPosition(rootLayer.getChildByTag(TAG_PIC_TOPBAR),
				CObject.Pos.CENTER, CObject.Pos.BOTTOM_OUT);
		rootLayer.addChild(picUserListBg, 1, TAG_PIC_USERLIST);

		// The slot count is fixed at 4; the client's user array is indexed by these same slot
		// numbers.
		int userCount = 4;
		float userWidth = CDirector.assets.loadBitmap(
				"png/View/Game/Pk/User.png").getWidth();
		// Splits the free width into five equal gaps, around and between the four slots. For
		// example, with a 600-wide background and 120-wide slots, the gap is 24, so slot 0 is
		// shifted 24 and slot 1 is shifted 168.
		float margin = (picUserListBg.getWidth() - userWidth * userCount) / 5;

		for (int i = 0; i < userCount; i++) {
			UserInfo info = new UserInfo();
			info.setPosition(picUserListBg, CObject.Pos.LEFT, CObject.Pos.CENTER);
			info.moveBy(margin * (i + 1) + userWidth * i, 0);
			// The slot number is stored as user data so UserInfo.onClick can look up its player.
			info.setUserData(i);
			picUserListBg.addChild(info, 0, TAG_USER + i);
		}

		// 发起对话
		CButton btnTalk = new CButton(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnTalkNormal.png"),
				CDirector.assets.loadBitmap("png/View/Game/Pk/BtnTalkSelected.png")) {

			@Override
			public void onClick() {
				onBtnTalkClicked();
			}
		};
		btnTalk.setPosition(picUserListBg, CObject.Pos.LEFT, CObject.Pos.BOTTOM_OUT);
		btnTalk.moveBy(10, 0);
		rootLayer.addChild(btnTalk);
		// 道具商店
		CButton btnStore = new CButton(CDirector.assets.loadBitmap("png/View/Game/BtnStoreNormal.png"),
				CDirector.assets.loadBitmap("png/View/Game/BtnStoreSelected.png")) {

			@Override
			public void onClick() {
				CDirector.pushView(new StoreView(PkGameView.this));
			}
		};
		btnStore.setPosition(picUserListBg, CObject.Pos.RIGHT, CObject.Pos.BOTTOM_OUT);
		btnStore.moveBy(-10, 0);
		rootLayer.addChild(btnStore);
	}

	/**
	 * 初始化“求助”按钮
	 */
	protected void initBtnShare() {
		// Stacks the hint and exclude buttons above the share button on the left edge, each offset
		// from the media displayer's bottom by its own height and fixed gaps.
		CObject btnHint = rootLayer.getChildByTag(TAG_BTN_HINT);
		float top = rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER)
				.getBottom();
		btnHint.setPosition(screenLeft + 10, top - btnHint.getHeight() * 2
				- 42 - 8);

		CObject btnExclude = rootLayer.getChildByTag(TAG_BTN_EXCLUDE);
		btnExclude.setPosition(screenLeft + 10, top - btnExclude.getHeight()
				- 42);

		CButton btnShare = new CButton(CDirector.assets.loadBitmap("png/View/Game/BtnPropNormal.png"),
				CDirector.assets.loadBitmap("png/View/Game/BtnPropSelected.png")) {

			@Override
			public void onClick() {
				onBtnShareClick();
			}
		};

		btnShare.setPosition(screenLeft + 10, top - 34);
		rootLayer.addChild(btnShare, 0, TAG_BTN_SHARE);

		CPic icon = new CPic(CDirector.assets.loadBitmap("png/View/Game/Share.png"));
		icon.setPosition(btnShare.getLeft() + 47 - icon.getWidth() / 2,
				btnShare.getTop() + 29 - icon.getHeight() / 2);
		btnShare.addChild(icon);

		CLabel lblShare = new CLabel("求助", 78, 25);
		lblShare.setPosition(btnShare, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		lblShare.moveBy(0, -11);
		lblShare.setTextSize(20);
		lblShare.setTextColor(0xffffffff);
		// Auto refresh is turned on for the share label.
		lblShare.setAutoRefreshData(true);
		btnShare.addChild(lblShare);
	}

	/**
	 * PK_初始化道具迷雾 <br/>
	 * 
	 */
	protected void initBtnAttack() {
		CButton btnAttack = new PropButton(Game.PROP_ATTACK) {
			@Override
			public void onClick() {
				onBtnAttackClick();
			}
		};
		// The three prop buttons mirror the left column on the right edge, at the same offsets
		// from the media displayer.
		btnAttack.setPosition(
				getScreenRight() - btnAttack.getWidth() - 10,
				rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER).getBottom()
						- btnAttack.getHeight() * 2 - 50);
		rootLayer.addChild(btnAttack, 0, TAG_BTN_ATTACK);
	}
	/**
	 * PK_初始化道具护盾 <br/>
	 * 
	 */
	protected void initBtnShield() {
		CButton btnShield = new PropButton(Game.PROP_SHIELD) {
			@Override
			public void onClick() {
				onBtnShieldClick();
			}
		};
		btnShield.setPosition(
				getScreenRight() - btnShield.getWidth() - 10,
				rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER).getBottom()
						- btnShield.getHeight() - 42);
		// Shield starts disabled, so only code that calls setEnabled(true) on it can make it
		// usable.
		btnShield.setEnabled(false);
		rootLayer.addChild(btnShield, 0, TAG_BTN_SHIELD);
	}
	/**
	 * PK_初始化道具跳过 <br/>
	 * 
	 */
	protected void initBtnSkip() {
		CButton btnSkip = new PropButton(Game.PROP_SKIP) {
			@Override
			public void onClick() {
				onBtnSkipClick();
			}
		};
		btnSkip.setPosition(
				getScreenRight() - btnSkip.getWidth() - 10,
				rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER).getBottom()
						- 34);
		rootLayer.addChild(btnSkip, 0, TAG_BTN_SKIP);
	}
	/**
	 * PK_添加控制按钮栏 <br/>
	 * 
	 */
	protected void initButtons() {
		CtrlBtnLayer layerButtons = new CtrlBtnLayer(this);
		rootLayer.addChild(layerButtons, 0, TAG_LAYER_BUTTONS);
	}

	/**
	 * PK_初始化时间进度条 <br/>
	 * 
	 */
	protected void initTimeProcess() {
		MediaDisplayer mediaDisplayer = (MediaDisplayer) rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER);

		CPic picTime = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/Time.png"));
		// picTime is placed against the displayer first, then the bar is placed to its right, and
		// only then is picTime attached as the bar's child.
		picTime.setPosition(mediaDisplayer, CObject.Pos.LEFT, CObject.Pos.BOTTOM_OUT);

		final CProcess process = new CProcess(CDirector.assets.loadBitmap("png/View/Game/Pk/ProcessTimeBack.png"),
				CDirector.assets.loadBitmap("png/View/Game/Pk/ProcessTimeFront.png")) {

			@Override
			protected void onRefreshData() {
				// Runs on each data refresh, so the bar tracks the live remaining milliseconds
				// against the maximum set in setTotalTime.
				setValue(PkGameView.this.getRemainingTime());
			}
		};
		process.setPosition(picTime, CObject.Pos.RIGHT_OUT, CObject.Pos.CENTER);
		// Hidden until startGame, and hidden again in endGame.
		process.setVisible(false);
		process.setAutoRefreshData(true);
		rootLayer.addChild(process, 0, TAG_PROCESS_TIME);

		process.addChild(picTime);
	}

	private void onBtnReadyClick() {
		Game.client.ready();
	}

	private void onBtnIdleClick() {
		Game.client.idle();
	}

	private void onBtnChangeRoomClick() {
		Game.client.changeRoom();
	}

	private void onBtnExitClick() {
		Game.client.exit();
	}

	private void onBtnTalkClicked() {
		CDirector.pushViewWithoutPause(new TalkSelectView(this));
	}

	/**
	 * 菜单道具（迷雾）
	 */
	private void onBtnAttackClick() {
		Prop prop = Game.propManager.getProp(Game.PROP_ATTACK);
		// Uses the prop when canUse allows it; otherwise a buy confirmation is offered instead.
		// Shield and skip below follow the same pattern.
		if (prop.canUse()) {
			prop.use(this);
		} else {
			prop.showBuyConfirmDialog(this, 1, true);
		}
	}
	/**
	 * 菜单道具（护盾）
	 */
	private void onBtnShieldClick() {
		Prop prop = Game.propManager.getProp(Game.PROP_SHIELD);
		if (prop.canUse()) {
			prop.use(this);
		} else {
			prop.showBuyConfirmDialog(this, 1, true);
		}
	}
	/**
	 * 菜单道具（跳过）
	 */
	private void onBtnSkipClick() {
		Prop prop = Game.propManager.getProp(Game.PROP_SKIP);
		if (prop.canUse()) {
			prop.use(this);
		} else {
			prop.showBuyConfirmDialog(this, 1, true);
		}
	}

	/**
	 * PK_求助 <br/>
	 * 
	 */
	protected void onBtnShareClick() {
		// Opens over this view without pausing it, so the round timer keeps running.
		CDirector.pushViewWithoutPause(new ShareView(this, playingMedia));
	}

	@Override
	protected void onBackKeyPressed() {
		// Outside a game, back exits at once. During a game, a confirmation dialog asks first,
		// because leaving counts as escaping. READY and any other unlisted state ignore the key.
		switch (Game.client.getLocalUser().getState()) {
		case OFFLINE:// 离线
		case ONLINE:// 在线
		case IDLE:// 空闲
			Game.client.exit();
			break;
		case BUSY:// 忙[正在游戏中]
			new MsgDialog().setMessage("游戏还在进行，退出将记为逃跑，确定吗？").addYesButton()
					.addNoButton().setOnYesClick(new CMsgDialog.IDialogBtnClick() {

						@Override
						public void onClick() {
							Game.client.exit();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	public class CtrlBtnLayer extends CLayer {

		public CtrlBtnLayer(CView viewParent) {
			super(viewParent);

			// Reads the bottom bar created in initBottomBar, so that must run before this layer is
			// built, and uses its size and center for this layer.
			CPic picBottomBar = (CPic) PkGameView.this.rootLayer.getChildByTag(TAG_PIC_BOTTOM_BAR);
			setSize(picBottomBar.getWidth(), picBottomBar.getHeight());
			/* 明确布局尺寸 */
			setPosition(picBottomBar, CObject.Pos.CENTER, CObject.Pos.CENTER);

			// 准备
			CButton btnReady = new CButton(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnIdleNormal.png"),
					CDirector.assets.loadBitmap("png/View/Game/Pk/BtnIdleSelected.png")) {

				@Override
				public void onClick() {
					// Each control disables itself and the conflicting controls before sending its
					// request, so two opposing requests cannot go out together. They all start
					// disabled, and re-enabling goes through setBtnState.
					setEnabled(false);

					setBtnState(TAG_BTN_CHANGE, false);
					setBtnState(TAG_BTN_EXIT, false);

					onBtnReadyClick();
				}
			};
			btnReady.setDisableBmp(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnReadyDisabled.png"));
			// Ready and idle share the center spot; only one is meant to be visible, which is
			// switched with the three-argument setBtnState.
			btnReady.setEnabled(false);
			btnReady.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
			addChild(btnReady, 0, TAG_BTN_READY);

			// 空闲
			CButton btnIdle = new CButton(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnReadyNormal.png"),
					CDirector.assets.loadBitmap("png/View/Game/Pk/BtnReadySelected.png")) {

				@Override
				public void onClick() {
					setEnabled(false);

					setBtnState(TAG_BTN_CHANGE, false);
					setBtnState(TAG_BTN_EXIT, false);

					onBtnIdleClick();
				}
			};
			btnIdle.setDisableBmp(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnReadyDisabled.png"));
			btnIdle.setEnabled(false);
			btnIdle.setVisible(false);
			btnIdle.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
			addChild(btnIdle, 0, TAG_BTN_IDLE);

			// 换房间
			CButton btnChangeRoom = new CButton(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnChangeRoomNormal.png"),
					CDirector.assets.loadBitmap("png/View/Game/Pk/BtnChangeRoomSelected.png")) {

				@Override
				public void onClick() {
					setEnabled(false);

					setBtnState(TAG_BTN_READY, false);
					setBtnState(TAG_BTN_IDLE, false);
					setBtnState(TAG_BTN_EXIT, false);

					onBtnChangeRoomClick();
				}
			};
			btnChangeRoom.setDisableBmp(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnChangeRoomDisabled.png"));
			btnChangeRoom.setEnabled(false);
			btnChangeRoom.setPosition(btnReady, CObject.Pos.LEFT_OUT, CObject.Pos.CENTER);
			btnChangeRoom.moveBy(-20, 0);
			addChild(btnChangeRoom, 0, TAG_BTN_CHANGE);

			CPic picChangeRoom = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/TxtBtnChangeRoom.png"));
			picChangeRoom.setPosition(btnChangeRoom, CObject.Pos.CENTER, CObject.Pos.BOTTOM_OUT);
			picChangeRoom.moveBy(0, 5);
			btnChangeRoom.addChild(picChangeRoom);

			// 退出
			CButton btnExit = new CButton(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnExitNormal.png"),
					CDirector.assets.loadBitmap("png/View/Game/Pk/BtnExitSelected.png")) {

				@Override
				public void onClick() {
					setEnabled(false);

					setBtnState(TAG_BTN_READY, false);
					setBtnState(TAG_BTN_IDLE, false);
					setBtnState(TAG_BTN_CHANGE, false);

					onBtnExitClick();
				}
			};
			btnExit.setDisableBmp(CDirector.assets.loadBitmap("png/View/Game/Pk/BtnExitDisabled.png"));
			btnExit.setPosition(btnReady, CObject.Pos.RIGHT_OUT, CObject.Pos.CENTER);
			btnExit.moveBy(20, 0);
			btnExit.setEnabled(false);
			addChild(btnExit, 0, TAG_BTN_EXIT);

			CPic picExit = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/TxtBtnExit.png"));
			picExit.setPosition(btnExit, CObject.Pos.CENTER, CObject.Pos.BOTTOM_OUT);
			picExit.moveBy(0, 5);
			btnExit.addChild(picExit);
		}

		public void setBtnState(String tagName, boolean state) {
			// The tag must name one of the four buttons added in the constructor; the result is
			// cast to CButton.
			CButton btn = (CButton) getChildByTag(tagName);
			btn.setEnabled(state);
		}

		public void setBtnState(String tagButton, boolean display, boolean state) {
			CButton btn = (CButton) getChildByTag(tagButton);
			// Sets visibility and enabled state together, which is how ready and idle swap places.
			btn.setVisible(display);
			btn.setEnabled(state);
		}

	}

	public class PrepareStart extends CLayer {

		private CPic[] pic;
		/**
		 * Index of the countdown image now animating; the callback reads it to pick the next step.
		 */
		private int nowIndex;

		/**
		 * PkGameView_GamePrepare类初始化 <br/>
		 * 
		 */
		public PrepareStart() {
			super(PkGameView.this);

			setProcessAction(true);

			CLayer fullLayer = new CLayer(PkGameView.this);
			// Semi-transparent black full-screen layer that dims the view behind the countdown.
			fullLayer.setColor(0xaf000000);
			addChild(fullLayer);

			// Images 1.png to 3.png go into indexes 0 to 2, start invisible at double scale, and
			// are played from index 2 down to 0.
			pic = new CPic[3];
			for (int i = 0; i < pic.length; i++) {
				pic[i] = new CPic(CDirector.assets
						.loadBitmap("png/View/Game/Pk/CountDown/" + (i + 1)
								+ ".png"));
				pic[i].setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
				pic[i].setAlpha(0);
				pic[i].setScale(2);
				addChild(pic[i]);
			}

			showCountDown(2);
		}

		/**
		 * PkGameView_GamePrepare_展示倒计时 <br/>
		 * 
		 * @param index
		 *            倒计时图片下标
		 */
		protected void showCountDown(int index) {
			nowIndex = index;

			CDirector.sound.playSfx("CountDown");

			// Each step fades in and shrinks for 0.3 seconds, holds for 0.4 seconds, then fades
			// out and grows for 0.3 seconds, so three steps take about 3 seconds.
			CFadeTo action1_1 = new CFadeTo(0.3f, 255);
			CScaleTo action1_2 = new CScaleTo(0.3f, 1);
			CSpawn action1 = new CSpawn(action1_1, action1_2);

			CDelay action2 = new CDelay(0.4f);

			CFadeTo action3_1 = new CFadeTo(0.3f, 0);
			CScaleTo action3_2 = new CScaleTo(0.3f, 2);
			CSpawn action3 = new CSpawn(action3_1, action3_2);

			pic[index].postAction(action1);
			pic[index].postAction(action2);
			pic[index].postAction(action3);
			// The callback is posted after the three animations so it runs when they finish. It
			// chains to the next image, or at index 0 removes this layer and starts the round.
			pic[index].postAction(new CCallBack() {

				@Override
				protected void onCallBack(Object data) {
					if (nowIndex > 0) {
						showCountDown(nowIndex - 1);
					} else {
						PrepareStart.this.removeFromParent();
						PkGameView.this.startGame();
						CDirector.sound.playSfx("Start");
					}
				}
			});
		}

	}

	public class UserInfo extends CPic {

		protected static final String TAG_PIC_TITLE = "tagTitle";

		protected static final String TAG_LBL_NAME = "tagName";
		protected static final String TAG_LBL_OTHER = "tagOther";

		protected static final String TAG_LEAD = "tagLead";
		protected static final String TAG_ESCAPE = "tagEscape";
		protected static final String TAG_READY = "tagReady";
		protected static final String TAG_DIZZY = "tagDizzy";

		public UserInfo() {
			super(CDirector.assets.loadBitmap("png/View/Game/Pk/User.png"));
			setProcessAction(true);

			CLabel lblName = new CLabel("", 100, 15);
			lblName.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
			lblName.moveBy(0, 3);
			lblName.setTextSize(15);
			lblName.setTextColor(0xff483350);
			addChild(lblName, 0, TAG_LBL_NAME);

			CPic picTitle = new CPic(71, 29);
			picTitle.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
			addChild(picTitle, 0, TAG_PIC_TITLE);

			CLabel lblOther = new CLabel("", 100, 15);
			lblOther.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
			lblOther.moveBy(0, -3);
			lblOther.setTextSize(15);
			lblOther.setTextColor(0xff483350);
			addChild(lblOther, 0, TAG_LBL_OTHER);

			// 领先标记
			CPic lead = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/Lead.png"));
			lead.setPosition(this, CObject.Pos.RIGHT, CObject.Pos.BOTTOM);
			lead.moveBy(10, 15);
			lead.setVisible(false);
			addChild(lead, 1, TAG_LEAD);

			// 离开标记
			CPic escape = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/Escape.png"));
			escape.setPosition(this, CObject.Pos.RIGHT, CObject.Pos.BOTTOM);
			escape.setVisible(false);
			addChild(escape, 1, TAG_ESCAPE);

			// 准备标记
			CPic ready = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/Ready.png"));
			ready.setPosition(this, CObject.Pos.RIGHT, CObject.Pos.BOTTOM);
			ready.setVisible(false);
			addChild(ready, 1, TAG_READY);
		}

		public void clear() {
			setName("");
			setTitle(null);
			setWinRate("");

			unmarkMe();
			unmarkDizzy();
			unmarkLead();
			unmarkEscape();
			unmarkReady();
		}

		public void setName(String name) {
			// Names longer than 6 characters become the first 5 plus an ellipsis. For example,
			// "ABCDEFG" shows as "ABCDE…", while a 6-character name stays whole.
			if (name.length() > 6) {
				name = name.substring(0, 5) + "…";
			}
			((CLabel) getChildByTag(TAG_LBL_NAME)).setText(name);
		}

		public void setTitle(String path) {
			// A null or empty path clears the title image; clear relies on this by passing null.
			if ((path == null) || (path.length() == 0))
				((CPic) getChildByTag(TAG_PIC_TITLE)).setBitmap(null);
			else
				((CPic) getChildByTag(TAG_PIC_TITLE)).setBitmap(CDirector.assets.loadBitmap(path));
		}

		public void setWinRate(String winRate) {
			((CLabel) getChildByTag(TAG_LBL_OTHER)).setText(winRate);
		}

		/**
		 * Writes to the same label as setWinRate; the lobby shows win rate there and the round
		 * shows progress.
		 */
		public void setProgress(String progress) {
			((CLabel) getChildByTag(TAG_LBL_OTHER)).setText(progress);
		}

		public final void markMe() {
			setBitmap(CDirector.assets.loadBitmap("png/View/Game/Pk/UserMe.png"));
		}

		public final void unmarkMe() {
			setBitmap(CDirector.assets.loadBitmap("png/View/Game/Pk/User.png"));
		}

		public final void markLead() {
			getChildByTag(TAG_LEAD).setVisible(true);
		}

		public final void unmarkLead() {
			getChildByTag(TAG_LEAD).setVisible(false);
		}

		public final void markEscape() {
			getChildByTag(TAG_ESCAPE).setVisible(true);
		}

		public final void unmarkEscape() {
			getChildByTag(TAG_ESCAPE).setVisible(false);
		}

		public final void markReady() {
			getChildByTag(TAG_READY).setVisible(true);
		}

		public final void unmarkReady() {
			getChildByTag(TAG_READY).setVisible(false);
		}

		public final void markDizzy() {
			// Only builds the animation when none is attached, so repeated refreshes during an
			// attack don't stack copies. unmarkDizzy removes it, and the next mark rebuilds it.
			if (getChildByTag(TAG_DIZZY) == null) {
				// Eight frames at 0.1 seconds each, with loop set to -1.
				CAnimation animation = new CAnimation(8);
				for (int i = 1; i <= 8; i++) {
					animation.addFrame(CDirector.assets.loadBitmap("png/View/Game/Pk/Dizzy/" + i
							+ ".png"));
				}
				animation.setFrameInterval(0.1f);
				animation.setLoop(-1);

				CPic picAnim = new CPic(animation.getFrame(0));
				picAnim.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
				addChild(picAnim, 1, TAG_DIZZY);

				picAnim.postAction(new CAnimate(animation));
			}
		}

		public final void unmarkDizzy() {
			removeChildByTag(TAG_DIZZY);
		}

		@Override
		public void onClick() {
			int slotID = (Integer) getUserData();
			User[] users = Game.client.getUsers();

			// Empty slots and a missing user array open nothing.
			if ((users != null) && (users[slotID] != null)) {
				new PkUserInfoDialog(users[slotID]).show();
			}
		}
	}
}
