/*
 * Builds the screen shown after a multiplayer match. It shows a win or lose banner, one row per
 * player with rank, name, finished count and reputation change, an optional hint about the next
 * level that carries a reward, and share, next and menu buttons. onCreate lays everything out and
 * records the local player's rank in myRank and whether a rank reward is still pending in
 * rewardGot. onEnter syncs the stored reputation and may show a level-up reward dialog. Next, menu
 * and the back key all go through getReward first while rewardGot is false, and the dialog's yes
 * button calls the same handler again.
 */
package com.telmera.Guess_Du.game.view.gameview;

import android.graphics.Bitmap;
import android.text.Layout.Alignment;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.ShareView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.action.infinite.CRotate;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CMsgDialog.IDialogBtnClick;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.telmera.libcgame.util.CMath;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class PkResultView extends CView
{
	private User[] users;
	private boolean win;
	private PkGameView pkGameView;
	/**
	 * Becomes true once the rank reward dialog has been shown, or right away in onCreate when the
	 * rank's reward table is empty; while false, next and exit show the reward instead of leaving.
	 */
	private boolean rewardGot = false;
	/**
	 * Zero-based rank of the local player, set in onCreate's loop; it indexes REWARD_PROP_PK, the
	 * reward captions and the gift image names.
	 */
	private int myRank;
	
	public PkResultView(PkGameView pkGameView,User[] users,boolean win)
	{
		// Unwinds the view stack back to the PkGameView, so that view is what popView in
		// onBtnNextClick returns to.
		CDirector.popViewTo(PkGameView.class);
		
		this.users = users;
		this.win = win;
		this.pkGameView = pkGameView;
	}
	
	@Override
	protected void onCreate()
	{
		CPic back = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background.jpg"));
		back.setPosition(screenLeft, screenTop);
		rootLayer.addChild(back);
		
		CPic back2 = new CPic(CDirector.assets.loadBitmap("png/View/Common/Background2.png"));
		back2.setPosition(this,Pos.CENTER,Pos.BOTTOM);
		rootLayer.addChild(back2);
		
		Bitmap bmpBtnNext = CDirector.assets.loadBitmap("png/View/Result/Pk/BtnNextNormal.png");
		
		CLayer contentLayer = new CLayer(this,480,580);
		// The height counts the next button plus a 20 px gap below the 580 px content layer, so
		// the layer and the button are centered as one group; the group is then raised by 3% of
		// the screen height.
		float height = contentLayer.getHeight() + bmpBtnNext.getHeight() + 20;
		contentLayer.setPosition(getScreenCenterX()-contentLayer.getWidth()/2,getScreenCenterY()-height/2);
		contentLayer.moveBy(0,-screenHeight*0.03f);
		rootLayer.addChild(contentLayer);
		
		CPic result = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/"+(win?"Win":"Lose")+".png"));
		result.setPosition(contentLayer,Pos.CENTER,Pos.TOP);
		contentLayer.addChild(result,1);
		
		if(win)
		{
			CPic flare = new CPic(CDirector.assets.loadBitmap("png/View/Result/Flare.png"));
			// Centers the flare at offset (206, 160) inside the banner, puts it at z -1 behind the
			// banner and keeps it rotating.
			flare.setPosition(result.getLeft() + 206 - flare.getWidth()/2,result.getTop() + 160 - flare.getHeight()/2);
			contentLayer.addChild(flare,-1);
			flare.postAction(new CRotate(30));
		}
		
		CPic background = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/Background.png"));
		background.setPosition(contentLayer,Pos.CENTER,Pos.TOP);
		background.moveBy(0,220);
		contentLayer.addChild(background);
		
		String[] resultString = new String[4];
		resultString[0] = "第一名";
		resultString[1] = "第二名";
		resultString[2] = "第三名";
		resultString[3] = "第四名";
		
		CLabel lblResult = new CLabel("",200,55);
		lblResult.setTextColor(0xffad5500);
		lblResult.setTextSize(40);
		lblResult.setPosition(result,Pos.CENTER, Pos.TOP);
		lblResult.moveBy(0,150);
		result.addChild(lblResult);
		
		// Stays -1 when no user in the array matches the local slot, and is then logged as -1;
		// myRank keeps its default of 0 in that case.
		int myProgress = -1;
		for(int i=0;i<users.length;i++)
		{
			if(users[i].getSlotID() == Game.client.getLocalUser().getSlotID())
			{
				lblResult.setText(resultString[users[i].getRank()]);
				myRank = users[i].getRank();
				myProgress = users[i].getFinishCount();
				// An empty reward table for this rank marks the reward as already taken, so next
				// and exit skip the dialog.
				rewardGot = Game.REWARD_PROP_PK[myRank].length <= 0;
			}
			
			UserResult userResult = new UserResult(users[i]);
			userResult.setPosition(result,Pos.CENTER,Pos.BOTTOM_OUT);
			// Rows stack under the banner, each one row height plus 4 px below the last; with 75
			// px rows, row 2 sits 2*(75+4)=158 px lower.
			userResult.moveBy(0,i*(userResult.getHeight()+4));
			contentLayer.addChild(userResult);
			
			// A separator goes under every row except the last, centered 5 px below its bottom
			// edge.
			if(i < users.length-1)
			{
				CPic line = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/Line.png"));
				line.setPosition(userResult,Pos.CENTER,Pos.BOTTOM_OUT);
				line.moveBy(0,5-line.getHeight()/2);
				userResult.addChild(line);
			}
		}
		
		int newLevel = Game.getTitleLevel(Game.client.getLocalUser().getReputation());
		
		int nextRewardLevel = -1;
		// A level equal to levelLine.length means the player is at the top, so no hint is shown;
		// otherwise the search starts at the level above and takes the first one with a non-empty
		// REWARD_PROP_LEVEL entry.
		if(newLevel != Game.levelLine.length)
		{
			for(int i=newLevel+1;i<Game.REWARD_PROP_LEVEL.length;i++)
			{
				if(Game.REWARD_PROP_LEVEL[i].length > 0)
				{
					nextRewardLevel = i;
					break;
				}
			}
		}
		
		if(nextRewardLevel != -1)
		{
			int newReputation = Game.client.getLocalUser().getReputation();
			
			CLayer rewardTipLayer = new CLayer(this,400,50);
			
			// levelLine[k-1] serves as the reputation needed to reach level k, which matches how
			// PkUserInfoDialog shows levelLine[level] as the next target; for example, a threshold
			// of 500 and 420 reputation gives "80".
			String msg = "还需" + (Game.levelLine[nextRewardLevel-1]-newReputation) + "积分升级到";
			CLabel lblLevelTip1 = new CLabel(msg,200,25);
			lblLevelTip1.setPosition(rewardTipLayer,Pos.LEFT,Pos.TOP);
			lblLevelTip1.moveBy(-10,0);
			lblLevelTip1.setTextAlignX(Alignment.ALIGN_OPPOSITE);
			lblLevelTip1.setTextSize(20);
			lblLevelTip1.setTextColor(0xff425a1c);
			rewardTipLayer.addChild(lblLevelTip1);
			
			CPic picLevel = new CPic(CDirector.assets.loadBitmap(Game.getTitlePathByLevel(nextRewardLevel)));
			picLevel.setPosition(lblLevelTip1,Pos.RIGHT_OUT,Pos.CENTER);
			rewardTipLayer.addChild(picLevel);
			
			CLabel lblLevelTip2 = new CLabel("升级后可获得进阶奖励",250,25);
			// Centers the second line under the span from the first label's left edge to the title
			// image's right edge.
			lblLevelTip2.setPosition((lblLevelTip1.getLeft()+picLevel.getRight())/2-lblLevelTip2.getWidth()/2,picLevel.getBottom());
			lblLevelTip2.setTextSize(20);
			lblLevelTip2.setTextColor(0xff425a1c);
			rewardTipLayer.addChild(lblLevelTip2);
			
			// Ends the layer's width at the title image's right edge, so the CENTER placement
			// below centers the visible content rather than the 400 px default.
			rewardTipLayer.setSize(picLevel.getRight()-rewardTipLayer.getLeft(), rewardTipLayer.getHeight());
			
			rewardTipLayer.setPosition(contentLayer,Pos.CENTER,Pos.BOTTOM_OUT);
			rewardTipLayer.moveBy(0, 5);
			rootLayer.addChild(rewardTipLayer);
		}	
		
		CButton btnNext = new CButton(CDirector.assets.loadBitmap("png/View/Result/Pk/BtnNextNormal.png"),CDirector.assets.loadBitmap("png/View/Result/Pk/BtnNextSelected.png"))
		{
			@Override
			public void onClick()
			{
				onBtnNextClick();
			}
		};
		btnNext.setPosition(contentLayer, Pos.CENTER,Pos.BOTTOM_OUT);
		// The next button sits 60 px below the content layer, with share and menu 10 px to its
		// left and right.
		btnNext.moveBy(0,60);
		rootLayer.addChild(btnNext);
		
		CButton btnShare = new CButton(CDirector.assets.loadBitmap("png/View/Result/Pk/BtnShareNormal.png"),CDirector.assets.loadBitmap("png/View/Result/Pk/BtnShareSelected.png"))
		{
			
			@Override
			public void onClick()
			{
				onBtnShareClick();
			}
		};
		btnShare.setPosition(btnNext, Pos.LEFT_OUT, Pos.CENTER);
		btnShare.moveBy(-10,0);
		rootLayer.addChild(btnShare);
		
		CButton btnMenu = new CButton(CDirector.assets.loadBitmap("png/View/Result/Pk/BtnMenuNormal.png"),CDirector.assets.loadBitmap("png/View/Result/Pk/BtnMenuSelected.png"))
		{

			@Override
			public void onClick()
			{
				onBtnExitClick();
			}
		};
		btnMenu.setPosition(btnNext, Pos.RIGHT_OUT, Pos.CENTER);
		btnMenu.moveBy(10,0);
		rootLayer.addChild(btnMenu);
		
		if(win)
			CDirector.sound.playSfx("Correct");
		
		// The whole view fades up from alpha 100 to 255.
		rootLayer.setAlpha(100);
		rootLayer.postAction(new CFadeTo(0.2f,255));
		
		HashMap<String,String> map = new HashMap<String ,String>();
		// The logged rank is one-based.
		map.put("Rank", Integer.toString(myRank+1));
		map.put("Progress", Integer.toString(myProgress));
		UMGameAgent.onEvent(CDirector.activity,Game.UM_EVENT_PK_GAME_RESULT,map);
	}
	
	/**
	 * Compares the title level of the stored reputation before and after copying in the local
	 * user's new reputation; the dialog shows only on a level-up to a level with rewards. If
	 * onEnter runs again, the values already match, so it does not repeat.
	 */
	@Override
	protected void onEnter()
	{
		int nowLevel = Game.getTitleLevel(Game.reputation.getValue());
		Game.reputation.setValue(Game.client.getLocalUser().getReputation());
		int newLevel = Game.getTitleLevel(Game.reputation.getValue());
		
		if(nowLevel < newLevel)
		{
			HashMap<String,String> map = new HashMap<String ,String>();
			map.put("Level", Integer.toString(newLevel));
			UMGameAgent.onEvent(CDirector.activity,Game.UM_EVENT_REACH_LEVEL,map);
			
			CPic layer = new CPic(300,50);
			
			if(Game.REWARD_PROP_LEVEL[newLevel].length > 0)
			{
				CLabel lblInfo = new CLabel("恭喜您升级到",200,50);
				lblInfo.setTextSize(30);
				lblInfo.setTextColor(0xff527231);
				lblInfo.setPosition(layer,Pos.CENTER,Pos.CENTER);
				lblInfo.moveBy(-30,0);
				layer.addChild(lblInfo);
				
				CPic picReward = new CPic(CDirector.assets.loadBitmap(Game.getTitlePath(Game.reputation.getValue())));
				picReward.setPosition(lblInfo,Pos.RIGHT_OUT,Pos.CENTER);
				layer.addChild(picReward);
				
				new PropRewardDialog(Game.REWARD_PROP_LEVEL[newLevel],layer).show();
			}
		}
	}
	
	@Override
	protected void onBackKeyPressed()
	{
		onBtnExitClick();
	}

	/**
	 * With a pending reward this shows the reward dialog, whose yes button calls this method
	 * again; by then getReward has set rewardGot, so the second call plays again and pops back to
	 * the game view.
	 */
	protected void onBtnNextClick()
	{
		if(!rewardGot)
		{
			getReward(new IDialogBtnClick()
			{
				@Override
				public void onClick()
				{
					onBtnNextClick();
				}
			});
		}
		else
		{
			Game.client.playAgain();
			CDirector.popView();
		}
	}
	
	/**
	 * Uses the same two-pass flow as onBtnNextClick, ending in the client's exit.
	 */
	protected void onBtnExitClick()
	{
		if(!rewardGot)
		{
			getReward(new IDialogBtnClick()
			{
				@Override
				public void onClick()
				{
					onBtnExitClick();
				}
			});
		}
		else
		{
			Game.client.exit();
		}
	}
	
	protected void onBtnShareClick()
	{
		// The screen is captured before ShareView is pushed, so the image shows this result
		// screen.
		Bitmap cap = CDirector.captureScreen();
		CDirector.pushViewWithoutPause(new ShareView(PkResultView.this,cap));
	}
	
	/**
	 * Each rank's table holds several reward sets; one is chosen at random from indexes 0 to
	 * length-1. A set is a flat array of (prop id, count) pairs, which is how the loop below reads
	 * it.
	 */
	protected void getReward(IDialogBtnClick callback)
	{
		if(Game.REWARD_PROP_PK[myRank].length >= 0)
		{
			int rewardIndex = CMath.GetRandomI(0,Game.REWARD_PROP_PK[myRank].length-1);
			int[] reward = Game.REWARD_PROP_PK[myRank][rewardIndex];
			CPic layer = new CPic(300,50);
			
			String[] infos = {"高级奖励","中级奖励","初级奖励"};
			CLabel lblInfo = new CLabel("恭喜您获得" + infos[myRank],280,50);
			lblInfo.setTextSize(30);
			lblInfo.setTextColor(0xff527231);
			lblInfo.setPosition(layer,Pos.CENTER,Pos.CENTER);
			lblInfo.moveBy(-20,0);
			layer.addChild(lblInfo);
			
			CPic picReward = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/Gift"+(myRank+1)+".png"));
			picReward.setPosition(lblInfo,Pos.RIGHT_OUT,Pos.CENTER);
			layer.addChild(picReward);
			
			new PropRewardDialog(reward,layer)
				.setOnYesClick(callback)
				.show();
			
			HashMap<String ,String> map = new HashMap<String, String>();
			map.put("Rank", Integer.toString(myRank+1));
			String rewardInfo = "";
			// Reads reward.length/2 pairs; for example, {3,2,7,1} logs the display names of props
			// 3 and 7 with counts 2 and 1, and ids with no prop are skipped.
			for(int i=0;i<reward.length/2;i++)
			{
				Prop prop = Game.propManager.getProp(reward[i*2]);
				if(prop != null)
				{
					rewardInfo += (i!=0?" ; ":"") + prop.getDisplayName() + "," + reward[i*2+1];
				}
			}
			map.put("RewardInfo", rewardInfo);
			UMGameAgent.onEvent(CDirector.activity,Game.UM_EVENT_PK_GAME_REWARD,map);
		}
		
		// Set after the dialog is shown, so the handler called from the yes button goes on to
		// leave.
		rewardGot = true;
	}

	/**
	 * One 401x75 row for a player; the local player's row gets a green background.
	 */
	private class UserResult extends CLayer
	{

		public UserResult(User user)
		{
			super(PkResultView.this,401, 75);
			
			if(user.getSlotID() == Game.client.getLocalUser().getSlotID())
				setColor(0xff60e190);
			
			CPic picRank = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/"+(user.getRank()+1)+".png"));
			picRank.setPosition(this,Pos.LEFT,Pos.CENTER);
			picRank.moveBy(10, 0);
			addChild(picRank);
			
			// The name is read from the client's user list by slot, not from the result user, and
			// any name over 8 characters is cut to 7 plus an ellipsis.
			String name = Game.client.getUsers()[user.getSlotID()].getNickName();
			if(name.length() > 8)
				name = name.substring(0,7) + "…";
			
			CLabel lblUserName = new CLabel(name,150,25);
			lblUserName.setPosition(picRank,Pos.RIGHT_OUT,Pos.TOP);
			lblUserName.moveBy(5, 5);
			lblUserName.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblUserName.setTextSize(20);
			lblUserName.setTextColor(0xff136891);
			addChild(lblUserName);
			
			CPic txtFinish = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/TxtFinish.png"));
			txtFinish.setPosition(lblUserName, Pos.RIGHT_OUT,Pos.CENTER);
			txtFinish.moveBy(10,0);
			addChild(txtFinish);
			
			// Shows the player's finished count out of the number of media in the match.
			String finish = user.getFinishCount() + "/" + pkGameView.getMediaList().length;
			CLabel lblFinish = new CLabel(finish,100,20);
			lblFinish.setPosition(txtFinish,Pos.RIGHT_OUT,Pos.CENTER);
			lblFinish.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblFinish.setTextSize(20);
			lblFinish.setTextColor(0xffffffff);
			addChild(lblFinish);
			
			CPic txtReward = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/Reward"+(user.getRank()+1)+".png"));
			txtReward.setPosition(lblUserName,Pos.LEFT, Pos.BOTTOM);
			txtReward.moveBy(0,35);
			addChild(txtReward);
			
			// Only ranks 0 to 2 get a gift image.
			if(user.getRank() < 3)
			{
				CPic picReward = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/Gift"+(user.getRank()+1)+".png"));
				picReward.setPosition(txtReward,Pos.RIGHT_OUT,Pos.BOTTOM);
				addChild(picReward);
			}
			
			CPic txtScore = new CPic(CDirector.assets.loadBitmap("png/View/Result/Pk/TxtScore.png"));
			txtScore.setPosition(txtReward, Pos.LEFT,Pos.CENTER);
			txtScore.moveBy(130,0);
			addChild(txtScore);
			
			// The change is the result reputation minus the client's stored reputation for the
			// same slot; 130 against 120 shows "+10", and zero shows "+0".
			int deltaScore = user.getReputation() - Game.client.getUsers()[user.getSlotID()].getReputation();
			String score;
			if(deltaScore >= 0)
				score = "+" + Integer.toString(deltaScore);
			else
				score = Integer.toString(deltaScore);
			
			CBMFontLabel lblScore = new CBMFontLabel(score, 40,20);
			lblScore.setBMFont(CDirector.assets.loadBMFont("png/BMFont/Numbers2"));
			lblScore.setPosition(txtScore,Pos.RIGHT_OUT, Pos.CENTER);
			lblScore.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblScore.setTextSize(20);
			addChild(lblScore);
			
		}
		
	}

}
