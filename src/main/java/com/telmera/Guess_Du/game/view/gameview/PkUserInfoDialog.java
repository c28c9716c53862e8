/*
 * Shows one player's profile in a dialog with a yes button: nickname, title image, reputation
 * against the next level's threshold, and win rate. The constructor stores the user and sets the
 * title and button. onCreate lets the parent build the frame, then stacks four caption rows down
 * the frame's content background, each margin pixels below the previous one, with a value label to
 * the right of each caption.
 */
package com.telmera.Guess_Du.game.view.gameview;

import android.text.Layout.Alignment;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.client.User;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

import java.text.DecimalFormat;

public class PkUserInfoDialog extends MsgDialog
{

	private User user;
	public PkUserInfoDialog(User user)
	{
		setTitle(CDirector.assets.loadBitmap("png/View/Game/Pk/UserInfo/TxtInfo.png"));
		addYesButton();
		
		this.user = user;
	}
	
	@Override
	protected void onCreate()
	{
		super.onCreate();
		
		float margin = 25;
		
		// The frame is found by tag and is created in super.onCreate, so that call must come
		// first.
		DialogFrame frame = (DialogFrame)rootLayer.getChildByTag(TAG_DIALOG_FRAME);
		
		CPic txtName = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/UserInfo/TxtName.png"));
		txtName.setPosition(frame.getContentBg().getLeft() + margin*2,frame.getContentBg().getTop() + margin);
		frame.getContentBg().addChild(txtName);
		
		String nickName = user.getNickName();
		// Names over 8 characters are cut to 7 plus an ellipsis, as in the result rows.
		if(nickName.length()>8)
			nickName = nickName.substring(0,7) + "…";
		
		CLabel lblUserName = new CLabel(nickName,200,30);
		lblUserName.setTextSize(24);
		lblUserName.setTextColor(0xff483350);
		lblUserName.setTextAlignX(Alignment.ALIGN_NORMAL);
		lblUserName.setPosition(txtName,Pos.RIGHT,Pos.CENTER);
		// The label is first right-aligned with the caption, then moved by its own width plus 10,
		// so its left edge lands 10 px past the caption. The other value labels below follow the
		// same pattern.
		lblUserName.moveBy(lblUserName.getWidth() + 10,0);
		frame.getContentBg().addChild(lblUserName);
		
		CPic txtLevel = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/UserInfo/TxtLevel.png"));
		txtLevel.setPosition(txtName.getLeft(),txtName.getBottom() + margin);
		frame.getContentBg().addChild(txtLevel);
		
		CPic picUserTitle = new CPic(CDirector.assets.loadBitmap(Game.getTitlePath(user.getReputation())));
		picUserTitle.setPosition(txtLevel,Pos.RIGHT,Pos.CENTER);
		picUserTitle.moveBy(picUserTitle.getWidth() + 10,0);
		frame.getContentBg().addChild(picUserTitle);
		
		CPic txtScore = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/UserInfo/TxtScore.png"));
		txtScore.setPosition(txtLevel.getLeft(),txtLevel.getBottom() + margin);
		frame.getContentBg().addChild(txtScore);
		
		int nextLevel = Game.getTitleLevel(user.getReputation());		
		// The title level also indexes levelLine as the next target; for example, 350 reputation
		// with a threshold of 500 shows "350/500", and a level at or past the array's end shows
		// "Max".
		String score = (user.getReputation()) + "/" + (nextLevel<Game.levelLine.length?(Game.levelLine[nextLevel]):"Max");
		CLabel lblScore = new CLabel(score,200,30);
		lblScore.setTextSize(24);
		lblScore.setTextColor(0xff483350);
		lblScore.setTextAlignX(Alignment.ALIGN_NORMAL);
		lblScore.setPosition(txtScore,Pos.RIGHT,Pos.CENTER);
		lblScore.moveBy(lblScore.getWidth() + 10,0);
		frame.getContentBg().addChild(lblScore);
	
		CPic txtWinRate = new CPic(CDirector.assets.loadBitmap("png/View/Game/Pk/UserInfo/TxtWinRate.png"));
		txtWinRate.setPosition(txtScore.getLeft(),txtScore.getBottom() + margin);
		frame.getContentBg().addChild(txtWinRate);
		
		DecimalFormat f = new DecimalFormat("0.00");
		// The rate is formatted to two decimals and printed with a percent sign, unscaled, so 12.5
		// shows as "12.50%".
		String str = f.format(user.getWinRate());
		CLabel lblWinRate = new CLabel(str + "%",200,30);
		lblWinRate.setTextSize(24);
		lblWinRate.setTextColor(0xff483350);
		lblWinRate.setTextAlignX(Alignment.ALIGN_NORMAL);
		lblWinRate.setPosition(txtWinRate,Pos.RIGHT,Pos.CENTER);
		lblWinRate.moveBy(lblWinRate.getWidth() + 10,0);
		frame.getContentBg().addChild(lblWinRate);
	}
	
}
