/*
 * Builds and runs the game's main menu. onCreate lays out the background, two clouds drifting
 * across in opposite directions, a bobbing title, an animated bottom bar and the mode, store and
 * about buttons. onEnter starts the music and records any app-version change, then hands off to
 * onResume. On its first pass that is not blocked by an update, onResume reloads packages and
 * shows either the daily gift or the first-pay dialog. The PK path runs checkVersion, an optional
 * new-package prompt, checkCanPlayOnline and a nickname check before enterPk pushes a waiting view
 * and connects the client.
 */
package com.telmera.Guess_Du.game.view;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.view.store.StoreView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.action.finite.CMoveBy;
import com.telmera.libcgame.action.finite.CMoveTo;
import com.telmera.libcgame.action.finite.CScaleTo;
import com.telmera.libcgame.action.group.CSequence;
import com.telmera.libcgame.action.infinite.CRepeatForever;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.animation.CAnimate;
import com.telmera.libcgame.ui.animation.CAnimation;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class MenuView extends CView{

	protected static final String TAG_BTN_ABOUT = "tagBtnAbout";
	/**
	 * Set once the first-entry checks in onResume have run; it stays false while an update is in
	 * progress, so those checks are retried on a later resume.
	 */
	private boolean trigered = false;
	/**
	 * Guards showFirstPay so the first-pay dialog is requested at most once for this menu
	 * instance.
	 */
	private boolean firstPayShowed = false;

	
	public MenuView(){
	}
	
	@Override
	protected void onCreate() {

		//BackgroundLayer
		CPic back;
		back = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background.jpg"));
		// Pinned to the screen's top-left corner rather than aligned relative to the view like the
		// other pictures.
		back.setPosition(screenLeft, screenTop);
		rootLayer.addChild(back);
		
		back = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background2.png"));
		back.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		rootLayer.addChild(back);
		
		CPic cloud1 = new CPic(CDirector.assets.loadBitmap("png/View/Menu/Cloud.png"));
		cloud1.setPosition(this, CObject.Pos.LEFT, CObject.Pos.TOP);
		// Shifts the cloud from the top-left so its centre sits at 15% of screen width and 10% of
		// screen height; e.g. on a 720-wide screen with a 200-wide cloud, x moves by 108 - 100 =
		// 8.
		cloud1.moveBy(screenWidth * 0.15f - cloud1.getWidth() / 2.0f, screenHeight * 0.1f - cloud1.getHeight() / 2.0f);
		rootLayer.addChild(cloud1);
		// Endless loop: drift right over a duration of 60 to the right screen edge, wait 2, then
		// jump back (duration 0) to just off the left edge and start again at the same height.
		cloud1.postAction(new CRepeatForever(new CSequence(
				new CMoveTo(60, screenWidth, cloud1.getTop()),
				new CDelay(2),
				new CMoveTo(0, -cloud1.getWidth(), cloud1.getTop()))));
		
		CPic cloud2 = new CPic(CDirector.assets.loadBitmap("png/View/Menu/Cloud.png"));
		// Anchored with RIGHT_OUT, then shifted by 20% of screen width minus half its width, and
		// down so its centre is at 32% of screen height.
		cloud2.setPosition(this, CObject.Pos.RIGHT_OUT, CObject.Pos.TOP);
		cloud2.moveBy(screenWidth * 0.2f - cloud2.getWidth() / 2.0f, screenHeight * 0.32f - cloud2.getHeight() / 2.0f);
		rootLayer.addChild(cloud2);
		// Mirror of cloud1's loop: drifts left until fully past the left edge, waits, then jumps
		// back to the right edge.
		cloud2.postAction(new CRepeatForever(new CSequence(
				new CMoveTo(60, -cloud2.getWidth(), cloud2.getTop()),
				new CDelay(2),
				new CMoveTo(0, screenWidth, cloud2.getTop()))));
		
		CPic picTitle = new CPic(CDirector.assets.loadBitmap("png/View/Menu/Title.png"));
		picTitle.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
		picTitle.moveBy(0, screenHeight * 0.07f);
		rootLayer.addChild(picTitle, 2);
		
		// Shifts 10 one way and then 10 back, each over 0.75, so the title returns to its start
		// after every 1.5 and bobs forever.
		CMoveBy move1 = new CMoveBy(0.75f, 0, 10);
		CMoveBy move2 = new CMoveBy(0.75f, 0, -10);
		CSequence moveSequence = new CSequence(move1, move2);
		picTitle.postAction(new CRepeatForever(moveSequence));
		
		// The three builders are protected, so a subclass can override any of them.
		initBottomBar();
		
		initMainButtons();

		initOtherButtons();
		
		
	}
	
	@Override
	protected void onEnter() {

		Game.bgmManager.start();

		//检查各种需要判定的事件
		int appversion = CDirector.config.getInt(Game.KEY_APP_VERSION, 0);
		//保存旧版本号
		if (appversion == 0){
			//首次安装
			CDirector.config.putInt(Game.KEY_APP_VERSION, CDirector.getVersionCode());
		}else if (appversion < CDirector.getVersionCode()){
			//过期版本
			HashMap<String, String> map = new HashMap<String, String>();
			// Logs the upgrade through UMGameAgent with a value such as "12->15" (stored code ->
			// current code), then stores the current code so the event is sent once per upgrade.
			map.put("Version", appversion + "->" +CDirector.getVersionCode());
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_VERSION_UPGRADE, map);
			CDirector.config.putInt(Game.KEY_APP_VERSION, CDirector.getVersionCode());
		}
		
		// Reuses onResume so first entry and a return to the menu share the gift and first-pay
		// logic.
		onResume();
		
	}


	@Override
	protected void onResume() {
		// On the first pass, if an update is running nothing happens and trigered stays false, so
		// the checks retry on the next resume.
		if (!trigered){
			//第一次进入
			if (!Game.updateManager.isInUpdate()){
				// Marked before loading and dialogs, so every later resume takes the else branch.
				trigered = true;
				//更新包管理器
				if (Game.updateManager.isNewIndexDownloaded())
					Game.packageManager.load();
				
				//检测当前是否有礼物盒子
				
				boolean showed = showGift();
				// The gift view takes priority; when it is shown, first-pay is left for a later
				// resume.
				if (!showed){
					showFirstPay();
				}
			}
		}else{
			//回到主页面
			//检查是否显示首冲
			showFirstPay();
		}
	}

	
	
	
	protected void initBottomBar() {
		// Professor picture and a six-frame jump animation, both near the bottom-left at z-order
		// 1.
		CPic professor = new CPic(CDirector.assets.loadBitmap("png/View/Menu/Professor.png"));
		professor.setPosition(this, CObject.Pos.LEFT, CObject.Pos.BOTTOM);
		professor.moveBy(10, -40);
		rootLayer.addChild(professor, 1);
		
		CAnimation animation = new CAnimation(6);
		for (int i = 1; i <= 6; ++i){
			// Frames are loaded in order from Jump/1.png to Jump/6.png.
			animation.addFrame(CDirector.assets.loadBitmap("png/View/Menu/Jump/" + i + ".png"));
		}
		// At 0.1 per frame, one cycle of the six frames lasts 0.6.
		animation.setFrameInterval(0.1f);
		animation.setLoop(-1);
		// Starts on the first frame; the CAnimate action posted below swaps the frames.
		CPic anim = new CPic(animation.getFrame(0));
		anim.setPosition(this, CObject.Pos.LEFT, CObject.Pos.BOTTOM);
		anim.moveBy(220, -35);
		rootLayer.addChild(anim, 1);
		anim.postAction(new CAnimate(animation));
		
	}

	

	protected void initMainButtons(){

		//单机模式
		CButton btnSingleMode = new CButton (
				CDirector.assets.loadBitmap("png/View/Menu/BtnSingleModeNormal.png"),
				CDirector.assets.loadBitmap("png/View/Menu/BtnSingleModeSelected.png")
				){
			@Override
			public void onClick() {
				onBtnSingleClick();
			}
		};
		// The three mode buttons are centred horizontally with their tops at 37%, 49% and 61% of
		// screen height.
		btnSingleMode.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
		btnSingleMode.moveBy(0, screenHeight*0.37f);
		rootLayer.addChild(btnSingleMode, 2);
		CLabel lblCount = new CLabel(CDirector.assets.loadBitmap("png/View/Menu/EventNumber.png")){
			@Override
			protected void onRefreshData() {
				// Called because auto refresh is switched on below; shows how many packages are
				// not yet present locally and hides the badge at zero.
				int count = Game.packageManager.getNotExsitPackageCount();
				this.setText(Integer.toString(count));
				this.setVisible(count > 0);
			}
		};
		lblCount.setPosition(btnSingleMode, CObject.Pos.RIGHT, CObject.Pos.TOP);
		lblCount.moveBy(-5, -5);
		lblCount.setTextSize(25);
		lblCount.setTextColor(0xFFFFFFFF);
		lblCount.setAutoRefreshData(true);
		// Hidden until a data refresh decides whether there is a count to show.
		lblCount.setVisible(false);
		btnSingleMode.addChild(lblCount);
		
		
		//PK模式
		CButton btnPkMode = new CButton (
				CDirector.assets.loadBitmap("png/View/Menu/BtnPkModeNormal.png"),
				CDirector.assets.loadBitmap("png/View/Menu/BtnPkModeSelected.png")
				){ 
			@Override
			public void onClick() {
				onBtnPkClick();
			}
		};
		btnPkMode.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
		btnPkMode.moveBy(0, screenHeight*0.49f);
		rootLayer.addChild(btnPkMode, 2);

		//活动事件
		
		CButton btnEvent = new CButton (
				CDirector.assets.loadBitmap("png/View/Menu/BtnEventNormal.png"),
				CDirector.assets.loadBitmap("png/View/Menu/BtnEventSelected.png")
				){ 
			@Override
			public void onClick() {
				onBtnEventClick();
			}
		};

		btnEvent.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
		btnEvent.moveBy(0, screenHeight*0.61f);
		rootLayer.addChild(btnEvent, 2);
		
		CLabel lblEvent = new CLabel(CDirector.assets.loadBitmap("png/View/Menu/EventNumber.png")){
			@Override
			protected void onRefreshData() {
				// Same badge pattern, driven by Game.eventCount.
				this.setText(Integer.toString(Game.eventCount));
				this.setVisible(Game.eventCount > 0);
			}
		};

		lblEvent.setPosition(btnEvent, CObject.Pos.RIGHT, CObject.Pos.TOP);
		lblEvent.moveBy(-5, -5);
		lblEvent.setTextSize(25);
		lblEvent.setTextColor(0xFFFFFFFF);
		lblEvent.setAutoRefreshData(true);
		lblEvent.setVisible(false);
		btnEvent.addChild(lblEvent);
		
	}
	
	protected void initOtherButtons() {
		CButton btnStore = new CButton(CDirector.assets.loadBitmap("png/View/Menu/BtnStoreNormal.png"), CDirector.assets.loadBitmap("png/View/Menu/BtnStoreSelected.png")){
			@Override
			public void onClick() {
				CDirector.pushView(new StoreView(null));
			}
		};
		// Set to scale 1.2, which is also where each pulse (1.3 then back to 1.2) ends.
		btnStore.setScale(1.2f);
		btnStore.setPosition(this, CObject.Pos.RIGHT, CObject.Pos.BOTTOM);
		btnStore.moveBy(-20, -20);
		rootLayer.addChild(btnStore, 3);
		
		CPic picStoreBacklight = new CPic(CDirector.assets.loadBitmap("png/View/Menu/StoreBacklight.png"));
		picStoreBacklight.setScale(1.2f);
		picStoreBacklight.setPosition(btnStore, CObject.Pos.CENTER, CObject.Pos.CENTER);
		btnStore.addChild(picStoreBacklight, 1);
		CSequence sequence = new CSequence(
				new CScaleTo(0.5f, 1.3f),
				new CScaleTo(0.5f, 1.2f)
				);
		btnStore.postAction(new CRepeatForever(sequence));
		// Starts at alpha 100, so the first fade to 100 holds still for 0.5 before brightening to
		// 255, in step with the button's 0.5 + 0.5 pulse.
		picStoreBacklight.setAlpha(100);
		CSequence sequence1 = new CSequence(
				new CFadeTo(0.5f, 100),
				new CFadeTo(0.5f, 255)
				);
		picStoreBacklight.postAction(new CRepeatForever(sequence1));
		
		// About opens with pushViewWithoutPause and this menu as its owner, while the store uses
		// pushView.
		CButton btnAbout = new CButton(CDirector.assets.loadBitmap("png/View/Menu/BtnAboutNormal.png"), CDirector.assets.loadBitmap("png/View/Menu/BtnAboutSelected.png")){
			@Override
			public void onClick() {
				//跳转到关于界面
				CDirector.pushViewWithoutPause(new AboutView(MenuView.this));
			}
		};
		btnAbout.setPosition(this, CObject.Pos.LEFT, CObject.Pos.BOTTOM);
		btnAbout.moveBy(20, -20);
		// Registered under TAG_BTN_ABOUT so it can be found later by tag.
		rootLayer.addChild(btnAbout, 2, TAG_BTN_ABOUT);
	}

	
	protected void onBtnSingleClick() {
		//进入选择单机包的界面
		CDirector.pushView(new SelectPkgView());
	}

	protected void onBtnPkClick() {
		// Nothing happens if checkVersion fails; it has already shown the upgrade dialog.
		if (checkVersion()){
			// When packages are missing, Yes opens SelectPkgView straight into its new-content
			// listing and No continues to prepareEnterPk.
			if (Game.packageManager.getNotExsitPackageCount() > 0){
				new MsgDialog()
				.setMessage("有新的主题包更新需要下载")
				.addYesButton()
				.addNoButton()
				.setOnYesClick(new CMsgDialog.IDialogBtnClick(){
					@Override
					public void onClick() {
						SelectPkgView view = new SelectPkgView();
						CDirector.pushView(view);
						view.onBtnNewContentClick();
					}
				})
				.setOnNoClick(new CMsgDialog.IDialogBtnClick(){
					@Override
					public void onClick() {
						prepareEnterPk();
					}
				})
				.show();
			}else{
				prepareEnterPk();
			}
		}
	}
	
	protected void onBtnEventClick() {
		// Events need only the network check, with no minimum-version check.
		if (checkCanPlayOnline()){
			CDirector.pushView(new SelectEventView());
		}
	}
	@Override
	protected void onBackKeyPressed() {
		//退出
		queryExit();
	}
	
	//----------------------------主要方法类-------------------------------//
	protected void prepareEnterPk(){
		if (checkCanPlayOnline()){
			// An empty nickname routes through NickNameDialog, which calls enterPk itself after
			// saving; otherwise PK starts with the MUSIC package type.
			if (Game.getNickName().length() == 0){
				//没有昵称，弹出设置昵称对话框
				CDirector.pushView(new NickNameDialog(this));
			}else{
				//直接进入游戏
				enterPk(MediaPackage.PackageType.MUSIC);
			}
		}
		
	}
	
	public void enterPk(MediaPackage.PackageType packageType){

		// IDs of the downloaded packages of the requested type; an empty list ends here with a
		// message and no connection.
		int[] idList = Game.packageManager.getExistPackageIDList(packageType);
		if (idList.length == 0){
			//没有已下载的对应主题包
			new MsgDialog()
			.setMessage("您还未下载对应的主题包！")
			.addYesButton()
			.show();
		}else{
			
			// The waiting view goes up first. The local user is then set up with the UID,
			// nickname, package type as an int and the downloaded IDs before connect is called.
			CDirector.pushView(new WaitingView(this, "正在连接..."));
			
			String uid = Game.getUID();
			//连接信息
			Game.client.initLocalUser(uid, Game.getNickName(), null, 0, packageType.toInt(), idList, User.UserType.USER);

			//连接服务器
			Game.client.connect();
		}
	}
	/** 如果有礼品可领取，则显示相应的对话框
	 * @return  返回结果：
	 * 		true  有礼品领取，显示
	 * 		false 无礼品
	 */
	public boolean showGift(){
		boolean result = false;
		// Pushes GiftView only when giftManager reports a gift for today; the returned flag lets
		// onResume skip first-pay.
		if (Game.giftManager.isTodayGift()){
			CDirector.pushView(new GiftView());
			result = true;
		}
		return result;
	}
	
	/** 如果首充对话框尚未显示过，则显示一次 */
	public void showFirstPay(){
		if (!firstPayShowed){
			// Marked as shown right after the request, whatever showFirstPayDialog ends up
			// displaying.
			StoreView.showFirstPayDialog(false);
			firstPayShowed = true;
		}
			
	}
	
	/** 顶版本控制，判断是否需要升级游戏！*/
	private boolean checkVersion(){
		//当前有新的包信息，提示当前需要更新游戏！
		String strMinVersion = UMGameAgent.getConfigParams(CDirector.activity, "MinVersion");
		try{
			// If the remote MinVersion is missing or not a number, parseInt throws and the check
			// passes. E.g. MinVersion "20" with version code 18 shows the upgrade dialog and
			// returns false.
			int minVersion = Integer.parseInt(strMinVersion);
			if (CDirector.getVersionCode() < minVersion){
				new MsgDialog()
				.setMessage("您的版本过低，需要升级游戏！")
				.addYesButton()
				.setOnYesClick(new CMsgDialog.IDialogBtnClick(){
					@Override
					public void onClick() {
						// Yes starts the forced update; PK entry has already been refused by the
						// false return.
						UmengUpdateAgent.forceUpdate(CDirector.activity);
					}
				})
				.show();
				return false;
			}
		}catch(NumberFormatException e){
			
		}
		return true;
	}

	
	/** 检查网络状况，判断能否联机对战 */
	private boolean checkCanPlayOnline(){
		
		//检查网络状况
		if (!CDirector.isNetworkConnected()){
			// Only the platform's connectivity flag is checked; on failure a dialog is shown and
			// false is returned so callers stop.
			new MsgDialog()
			.setMessage("当前网络不可用！")
			.setTitle("连接失败")
			.addYesButton()
			.show();
			return false;
		}
		
		return true;
	}
	private void queryExit(){
		// Only Yes has a handler, which exits the game; leaving needs this confirmation.
		new MsgDialog()
		.setMessage("是否退出游戏？")
		.setTitle("提示")
		.addYesButton()
		.addNoButton()
		.setOnYesClick(new CMsgDialog.IDialogBtnClick(){ 
			@Override
			public void onClick() {
				CDirector.ExitGame();
			}
		})
		.show();
		
	}
	

}
