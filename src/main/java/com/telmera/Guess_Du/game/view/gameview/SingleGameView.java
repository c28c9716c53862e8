/*
 * Builds the single-player guessing screen on top of GameView. onCreate assembles the background,
 * the top bar, the media displayer and the package's current media, then the bottom bar, options,
 * blanks and the hint, exclude and share buttons. It then decides from the media type whether
 * background music must pause. onEnter starts the media displayer and, for music items, stops the
 * shared bgmManager; onClose restarts it under the same flag, so the two calls stay paired. A win
 * records an analytics event and pushes SingleResultView, and the back key pops this view.
 */
package com.telmera.Guess_Du.game.view.gameview;

import android.graphics.Color;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.media.MediaDisplayer;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.view.ShareView;
import com.telmera.Guess_Du.game.view.store.StoreView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

/**
 * 独斗模式的游戏界面
 *
 */
public class SingleGameView extends GameView
{
	/**
	 * Tag of the progress label, which is registered as a child of the top bar rather than of
	 * rootLayer.
	 */
	protected static final String TAG_LBL_PROGRESS = "tagLblProgress";
	protected static final String TAG_TOPBAR = "TagTopbar";

	/**
	 * 用于在背景音乐/铃声间切换时是否bgm播放
	 */
	private boolean stopBgm = true;



	@Override
	protected void onCreate()
	{
		initBg();
		initTopBar();

		// The media displayer must exist before initBtnShare, which positions itself from the
		// displayer's centre.
		initMediaDisplayer();
		// initMusic sets playingMedia, which the stopBgm line at the end of onCreate reads, so it
		// must run before that line.
		initMusic();

		initBottomBar();
		initOptions();
		initBlanks();

		initBtnHint();
		initBtnExclude();
		initBtnShare();

		// Only music items silence the background music; for any other media type onEnter and
		// onClose leave bgmManager untouched.
		stopBgm = playingMedia.getMediaType() == MediaInfo.MediaType.MUSIC;
	}



	@Override
	protected void onEnter()
	{
		((MediaDisplayer)rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER)).play();

		if( stopBgm )
			Game.bgmManager.stop();
	}



	@Override
	protected void onClose()
	{
		// The parent's close logic runs first, then the music stopped in onEnter is resumed.
		super.onClose();
		
		if( stopBgm )
			Game.bgmManager.start();
	}



	@Override
	protected void onGameWin()
	{
		HashMap<String,String> map = new HashMap<String, String>();
		// The package key is "index.description", for example index 3 and description "Songs" give
		// "3.Songs".
		map.put("Package", playingMedia.getPackage().getIndex() + "." + playingMedia.getPackage().getDescription());
		// Replaying an already cleared package reports only a Replay flag; otherwise the current
		// pass count is sent.
		if( playingMedia.getPackage().hasPassed() )
			map.put("Replay", "True");
		else
			map.put("PassCount", Integer.toString(playingMedia.getPackage().getMediaPassCount()));
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_SINGLE_GAME_PASS, map);

		// The result view is pushed on top of this one, and it marks the media as passed in its
		// own onCreate.
		CDirector.pushView(new SingleResultView());
	}



	/**
	 * 当手机的返回键被点击的时候调用
	 */
	@Override
	protected void onBackKeyPressed()
	{
		/*退出游戏*/
		CDirector.popView();
	}



	/**
	 * 初始化界面顶部栏的显示，如背景，返回按钮等
	 */
	protected void initTopBar()
	{
		/*布局*/
		CPic topbar = new CPic(CDirector.assets.loadBitmap("png/View/Common/TopBar.png"));
		// The bar spans the full screen width at 80 px high and is anchored to the top centre.
		topbar.setSize(screenWidth, 80);
		topbar.setPosition(this, Pos.CENTER, Pos.TOP);
		rootLayer.addChild(topbar, 0, TAG_TOPBAR);

		/*返回按钮*/
		CButton btnBack = new CButton(	CDirector.assets.loadBitmap("png/View/Common/BtnBackNormal.png"),
										CDirector.assets.loadBitmap("png/View/Common/BtnBackSelected.png"))
		{
			@Override
			public void onClick()
			{
				CDirector.popView();
			}
		};
		btnBack.setPosition(topbar, Pos.LEFT, Pos.CENTER);
		btnBack.moveBy(20, 0);
		topbar.addChild(btnBack);

		/*进度显示*/
		CPic lblProgressBg = new CPic(CDirector.assets.loadBitmap("png/View/Game/Single/LblProgress.png"));
		lblProgressBg.setPosition(topbar, Pos.RIGHT, Pos.CENTER);
		lblProgressBg.moveBy(-20, 0);
		topbar.addChild(lblProgressBg);
		// The text is computed once when the bar is built, and the 80x25 label sits 8 px inside
		// the right edge of its background.
		CLabel lblProgress = new CLabel(getProgressString(), 80, 25);
		lblProgress.setPosition(lblProgressBg, Pos.RIGHT, Pos.CENTER);
		lblProgress.moveBy(-8, 0);
		lblProgress.setTextSize(22);
		lblProgress.setTextColor(Color.WHITE);
		topbar.addChild(lblProgress, 0, TAG_LBL_PROGRESS);

		/*加油站*/
		CButton btnStore = new CButton(	CDirector.assets.loadBitmap("png/View/Game/BtnStoreNormal.png"),
										CDirector.assets.loadBitmap("png/View/Game/BtnStoreSelected.png"))
		{
			@Override
			public void onClick()
			{
				CDirector.pushView(new StoreView(SingleGameView.this));
			}
		};
		// BOTTOM_OUT places the store button just below the bar, and it is added to rootLayer
		// rather than to the bar.
		btnStore.setPosition(topbar, Pos.RIGHT, Pos.BOTTOM_OUT);
		btnStore.moveBy(-10, 10);
		rootLayer.addChild(btnStore);
	}



	/**
	 * setMedia must run before anything reads playingMedia, including the analytics map built
	 * right after it.
	 */
	protected void initMusic()
	{
		/*设置初始媒体*/
		setMedia(Game.nowPackage.getPlayingMedia());
		
		/*统计进入一个游戏*/
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("Package", playingMedia.getPackage().getIndex() + "." + playingMedia.getPackage().getDescription());
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_SINGLE_GAME_BEGIN, map);
	}



	/**
	 * 初始化分享按钮
	 */
	protected void initBtnShare()
	{
		/*布局：右边，与媒体显示区域对齐*/
		CButton btnShare = new CButton(CDirector.assets.loadBitmap("png/View/Game/BtnPropNormal.png"), CDirector.assets.loadBitmap("png/View/Game/BtnPropSelected.png"))
		{
			@Override
			public void onClick()
			{
				SingleGameView.this.onBtnShareClick();
			}
		};
		// The x sits 10 px in from the screen's right edge; the y gives a button centre 20 px
		// below the media displayer's centre.
		btnShare.setPosition(	getScreenRight() - btnShare.getWidth() - 10,
								rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER).getCenterY() + 20 - btnShare.getHeight()/2);
		rootLayer.addChild(btnShare);

		/*图标*/
		CPic picIcon = new CPic(CDirector.assets.loadBitmap("png/View/Game/Share.png"));
		// The icon is centred on the point (47, 29) measured from the button's top-left corner.
		picIcon.setPosition(btnShare.getLeft() + 47 - picIcon.getWidth()/2, btnShare.getTop() + 29 - picIcon.getHeight()/2);
		btnShare.addChild(picIcon);

		/*标题*/
		CLabel lblShare = new CLabel("求助", 78, 25);
		lblShare.setPosition(btnShare, Pos.CENTER, Pos.BOTTOM);
		lblShare.moveBy(0, -11);
		lblShare.setTextSize(20);
		lblShare.setTextColor(Color.WHITE);
		lblShare.setAutoRefreshData(true);
		btnShare.addChild(lblShare);
	}



	/**
	 * 当分享按钮被点击时，打开分享界面
	 */
	protected void onBtnShareClick()
	{
		// Opened without pausing this view, and it receives the current media to share.
		CDirector.pushViewWithoutPause(new ShareView(this, playingMedia));
	}



	/**
	 * 获取方案进度的显示文本，如"11/35"
	 */
	protected String getProgressString()
	{
		// For example, 11 passed items in a 35-item package give "11/35".
		return Game.nowPackage.getMediaPassCount() + "/" + Game.nowPackage.getMediaCount();
	}
}
