/*
 * Shows the "correct" screen after a single-player win. onCreate marks the current media as passed
 * and lays out the answer, a "defeated" percentage, the levels left until the next reward and
 * three buttons inside one content layer, then fades in. onEnter plays the sound and grants a
 * random prop reward every SINGLE_REWARD_INTERVAL total passes. It then moves the package to its
 * next media and marks the package cleared when none remains. onBtnNextClick relies on that state:
 * a null playing media and firstPassPackage decide between opening a fresh SingleGameView and
 * showing the completion dialog.
 */
package com.telmera.Guess_Du.game.view.gameview;

import android.graphics.Bitmap;
import android.text.Layout;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.Guess_Du.game.view.ShareView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.action.infinite.CRotate;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.telmera.libcgame.util.CMath;
import com.umeng.analytics.game.UMGameAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 单人模式时玩家猜对图片或者歌曲时弹出的界面
 */
public class SingleResultView extends CView
{
	/**
	 * 玩家刚猜对的媒体
	 */
	private MediaInfo thisMusic = null;
	
	/**
	 * 是否第一次通关这个主题包了
	 */
	private boolean firstPassPackage = false;



	@Override
	protected void onCreate()
	{
		/*获取当前页面对应的图片/铃声数据*/
		thisMusic = Game.nowPackage.getPlayingMedia();
		/*设定已通关*/
		thisMusic.setPass(true);
		/*查询主题包是否已通关*/
		thisMusic.getPackage().hasPassed();

		/*游戏背景*/
		CPic gameBg = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background.jpg"));
		gameBg.setPosition(screenLeft, screenTop);
		rootLayer.addChild(gameBg);

		/*背景*/
		CPic bg = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background2.png"));
		bg.setPosition(this, Pos.CENTER, Pos.BOTTOM);
		rootLayer.addChild(bg);

		/*内容*/
		CLayer layContent = new CLayer(this, 480, 523);
		layContent.setPosition(this, Pos.CENTER, Pos.CENTER);
		rootLayer.addChild(layContent);

		/*标题*/
		CPic txtTitle = new CPic(CDirector.assets.loadBitmap("png/View/Result/Single/Correct.png"));
		txtTitle.setPosition(layContent, Pos.CENTER, Pos.TOP);
		layContent.addChild(txtTitle);

		/*标题背景光*/
		CPic picTitleFlare = new CPic(CDirector.assets.loadBitmap("png/View/Result/Flare.png"));
		picTitleFlare.setPosition(	txtTitle.getCenterX()-picTitleFlare.getWidth()/2,
									txtTitle.getTop() + 140 - picTitleFlare.getHeight()/2);
		// Z order -1 puts the flare behind the title, where an endless CRotate keeps turning it.
		layContent.addChild(picTitleFlare, -1);
		picTitleFlare.postAction(new CRotate(30));
		
		/*标题上的答案*/
		CLabel lblAnswer = new CLabel(thisMusic.getAnswer(), 315, 50);
		lblAnswer.setTextSize(40);
		lblAnswer.setTextColor(0xffe56501);
		lblAnswer.setPosition(txtTitle, Pos.CENTER, Pos.TOP);
		// The answer sits 177 px below the top of the title image.
		lblAnswer.moveBy(0, 177);
		layContent.addChild(lblAnswer);
		
		/*文本框的背景*/
		CPic picTextField = new CPic(CDirector.assets.loadBitmap("png/View/Result/Single/TextField.png"));
		picTextField.setPosition(txtTitle, Pos.CENTER, Pos.BOTTOM);
		// The field is aligned to the title's bottom, then pushed down by half its own height.
		picTextField.moveBy(0, picTextField.getHeight()/2);
		layContent.addChild(picTextField);

		/*击败玩家的百分比*/
		int passCount = Game.packageManager.getTotalPassCount();
		// The float cast avoids integer division: 45 passed out of 300 gives 0.15, which prints as
		// "15.0%".
		float percent = (float)passCount / Game.packageManager.getTotalCount();
		/*击败...*/
		CPic txtDefeat = new CPic(CDirector.assets.loadBitmap("png/View/Result/Single/TxtDefeat.png"));
		/*数字*/
		CLabel lblNum = new CLabel(new DecimalFormat("0.0%").format(percent),70,25);
		/*的玩家*/
		CPic txtPlayers = new CPic(CDirector.assets.loadBitmap("png/View/Result/Single/TxtPlayers.png"));
		// The three pieces are centred as one row: the first starts at centre minus half the total
		// width, and the others chain to its right with RIGHT_OUT.
		float totalWidth = txtDefeat.getWidth() + lblNum.getWidth() + txtPlayers.getWidth();

		txtDefeat.setPosition(	picTextField.getCenterX() - totalWidth/2,
								picTextField.getCenterY() - txtDefeat.getHeight()/2);

		lblNum.setTextSize(18);
		lblNum.setTextColor(0xfffff000);
		lblNum.setPosition(txtDefeat, Pos.RIGHT_OUT, Pos.CENTER);

		txtPlayers.setPosition(lblNum, Pos.RIGHT_OUT, Pos.CENTER);

		layContent.addChild(txtDefeat);
		layContent.addChild(lblNum);
		layContent.addChild(txtPlayers);
		
		/*剩余关数*/
		CPic txtLevel = new CPic(CDirector.assets.loadBitmap("png/View/Result/Single/TxtLevel.png"));
		txtLevel.setPosition(picTextField, Pos.CENTER, Pos.BOTTOM_OUT);
		txtLevel.moveBy(0, 10);
		layContent.addChild(txtLevel);
		
		// Levels left until the next reward: with an interval of 5, 12 passes show 5-2=3; an exact
		// multiple such as 15 shows the full 5.
		CBMFontLabel lblLevel = new CBMFontLabel(Integer.toString(Game.SINGLE_REWARD_INTERVAL-passCount%Game.SINGLE_REWARD_INTERVAL), 37, 22);
		lblLevel.setBMFont(CDirector.assets.loadBMFont("png/BMFont/Numbers5"));
		lblLevel.setTextAlignY(Layout.Alignment.ALIGN_OPPOSITE);
		lblLevel.setTextSize(30);
		lblLevel.setPosition(txtLevel, Pos.LEFT, Pos.CENTER);
		lblLevel.moveBy(159, 0);
		layContent.addChild(lblLevel);
		
		/*主题包已通关时不显示剩余关数*/
		if( thisMusic.getPackage().hasPassed() )
		{
			txtLevel.setVisible(false);
			lblLevel.setVisible(false);
		}

		/*下一关？*/
		CButton btnNext = new CButton(	CDirector.assets.loadBitmap("png/View/Result/Single/BtnNextNormal.png"),
										CDirector.assets.loadBitmap("png/View/Result/Single/BtnNextSelected.png"))
		{
			@Override
			public void onClick()
			{
				SingleResultView.this.onBtnNextClick();
			}
		};
		// The button is centred horizontally in the content layer, 10 px below the
		// remaining-levels text.
		btnNext.setPosition(layContent.getCenterX() - btnNext.getWidth()/2, txtLevel.getBottom() + 10);
		layContent.addChild(btnNext);

		CButton btnShare = new CButton(	CDirector.assets.loadBitmap("png/View/Result/Single/BtnShareNormal.png"),
										CDirector.assets.loadBitmap("png/View/Result/Single/BtnShareSelected.png"))
		{
			@Override
			public void onClick()
			{
				SingleResultView.this.onBtnShareClick();
			}
		};
		btnShare.setPosition(btnNext, Pos.CENTER, Pos.BOTTOM_OUT);
		btnShare.moveBy(0, 10);
		layContent.addChild(btnShare);

		/*返回主题包列表*/
		CButton btnBack = new CButton(	CDirector.assets.loadBitmap("png/View/Result/Single/BtnBackNormal.png"),
										CDirector.assets.loadBitmap("png/View/Result/Single/BtnBackSelected.png"))
		{
			@Override
			public void onClick()
			{
				// Pops every view down to the package selection screen.
				CDirector.popViewTo(SelectPkgView.class);
			}
		};
		btnBack.setPosition(btnShare, Pos.CENTER, Pos.BOTTOM_OUT);
		btnBack.moveBy(0, 10);
		layContent.addChild(btnBack);
		
		/*以剩余关数文本为基准垂直居中内容*/
		layContent.moveBy(0, getScreenCenterY() - txtLevel.getCenterY());

		// The screen starts partly transparent at alpha 100 and fades to fully opaque within 0.2.
		rootLayer.setAlpha(100);
		rootLayer.postAction(new CFadeTo(0.2f, 255));
	}



	@Override
	protected void onEnter()
	{
		CDirector.sound.playSfx("Correct");

		/*发放道具奖励*/
		if( !Game.nowPackage.hasPassed() && Game.packageManager.getTotalPassCount()%Game.SINGLE_REWARD_INTERVAL == 0 )
		{
			// Picks one reward row, with the index bounded by 0 and the last row.
			int index = CMath.GetRandomI(0, Game.REWARD_PROP_SINGLE.length-1);
			// A row is a flat list of pairs: a prop id followed by its amount.
			int[] items = Game.REWARD_PROP_SINGLE[index];
			new PropRewardDialog(items).show();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("TotalPassCount", Integer.toString(Game.packageManager.getTotalPassCount()));
			String rewardInfo = "";
			int i=0;
			// Pair i uses items[2i] as the id and items[2i+1] as the amount, so {A,2,B,1} gives
			// "nameA,2 ; nameB,1"; ids with no prop are skipped.
			while( i < items.length/2 )
			{
				Prop prop = Game.propManager.getProp(items[i*2]);
				if( prop != null )
				{
					if( i != 0 )
						rewardInfo += " ; ";

					rewardInfo += prop.getDisplayName() + "," + items[i*2+1];
				}
				/*每两个数字为一组*/
				i += 1;
			}

			map.put("RewardInfo", rewardInfo);
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_SINGLE_GAME_REWARD, map);
		}
		
		/*设定下一题目*/
		MediaInfo nextMedia = Game.getNextMedia();
		// This can store null, and onBtnNextClick treats a null playing media as the end of the
		// package.
		Game.nowPackage.setPlayingMedia(nextMedia);

		/*游戏结束*/
		if( nextMedia == null )
		{
			// Checked before setHasPassed, so only the first clear of a package sets the flag.
			if( Game.nowPackage.hasPassed() == false )
				firstPassPackage = true;
			/*完成一个方案*/
			Game.nowPackage.setHasPassed();

			/*统计一个方案通过*/
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("Package", Game.nowPackage.getIndex() + "." +Game.nowPackage.getDescription());
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_CLEAR_PACKAGE, map);
		}
	}



	/**
	 * 当下一关按钮被点击时要进行的操作
	 */
	private void onBtnNextClick()
	{
		/*如果没有下一题，说明游戏结束，提示后返回方案选择界面*/
		if( Game.nowPackage.getPlayingMedia() == null )
		{
			String msg = "恭喜您通关此包！";	
			if( firstPassPackage )
			{
				/*赠送道具*/
				Prop prop = Game.propManager.getProp(Game.PROP_UNLOCK);
				// The first clear grants as many unlock props as this package's unlock
				// requirement.
				prop.getAmount().changeValue(Game.nowPackage.getUnlockRequirement());

				msg += "\n赠送您" + Game.nowPackage.getUnlockRequirement() + "个【" + prop.getDisplayName() + "】道具\n赶紧去解锁新的主题包吧~";
			}
			else
			{
				msg += "\n更多的主题包等着您去体验！";
			}

			new MsgDialog()
				.setMessage(msg)
				.addYesButton()
				.setOnYesClick(new CMsgDialog.IDialogBtnClick() {
					@Override
					public void onClick()
					{
						/*返回package选择界面*/
						CDirector.popViewTo(SelectPkgView.class);
					}
				}).show();
		}
		else
		{
			/*进入下一个游戏界面*/
			SingleGameView singleGameView = new SingleGameView();
			// The new view is built here, from the playing media already advanced in onEnter, and
			// then replaces this result view.
			singleGameView.create();
			CDirector.popAndReplaceView(singleGameView);
		}
	}



	private void onBtnShareClick()
	{
		/*截图*/
		Bitmap bmp = CDirector.captureScreen();

		// A failed capture gives null, which shows a toast instead of opening the share view.
		if( bmp == null )
		{
			CDirector.makeToast("截图失败，可能由于内存不足！");
		}
		else
		{
			// The screenshot bitmap is shared instead of the media, and this view stays active
			// underneath.
			CDirector.pushViewWithoutPause(new ShareView(this, bmp));
		}
	}
}
