/*
 * Builds the weekly login gift screen with seven day cells. Each cell shows the day number, the
 * icon and the count taken from that day's REWARD_PROP_LOGIN row. onCreate reads the login day
 * count from giftManager, stamps earlier days as received and highlights today. The reward button
 * opens a PropRewardDialog for today's row and records today's gift, and the dialog's yes button
 * pops this view. combo carries today's day number from onCreate to onBtnRewardClick.
 */
package com.telmera.Guess_Du.game.view;

import android.graphics.Bitmap;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public class GiftView extends CView {

	protected static final String TAG_DIALOG_FRAME = "tagDialogFrame";
	protected static final String TAG_BTN_COIN = "tagBtnCoin";

	private class GiftItem extends CPic {

		/**
		 * index is the 1-based day, so row index-1 is used; element 0 is the prop id whose icon is
		 * shown and element 1 is the amount.
		 */
		public GiftItem(int index) {
			super(CDirector.assets.loadBitmap("png/View/Gift/ItemNormal.png"));
			Prop prop = Game.propManager
					.getProp(Game.REWARD_PROP_LOGIN[index - 1][0]);
			CLabel lblName = new CLabel("第" + index + "天", 78, 25);
			lblName.setTextSize(20);
			lblName.setTextColor(0xffffffff);
			lblName.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
			addChild(lblName);
			CPic picPicture = new CPic(CDirector.assets.loadBitmap(prop
					.getIconPath()));
			// The icon is centred horizontally, with its centre 65 below the cell's top.
			picPicture.setPosition(getCenterX() - picPicture.getWidth() / 2f,
					getTop() + 65 - picPicture.getHeight() / 2f);
			addChild(picPicture);
			CLabel lblPropAmount = new CLabel("×"
					+ Game.REWARD_PROP_LOGIN[index - 1][1], 75, 23);
			lblPropAmount.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
			lblPropAmount.moveBy(0, 105);
			lblPropAmount.setTextColor(0xffffffff);
			lblPropAmount.setTextSize(20);
			addChild(lblPropAmount);
		}

		public void markToday() {
			setBitmap(CDirector.assets.loadBitmap("png/View/Gift/ItemSelected.png"));
		}

		public void markReceived() {
			CPic picReceived = new CPic(CDirector.assets
					.loadBitmap("png/View/Gift/HaveReceived.png"));
			picReceived.setPosition(this, CObject.Pos.CENTER, CObject.Pos.TOP);
			// z-order 1 draws the received stamp above the cell's other children.
			addChild(picReceived, 1);
		}

	}

	/**
	 * Today's 1-based day number, set in onCreate and used to pick the reward row.
	 */
	protected int combo = 0;

	@Override
	protected void onCreate() {
		CPic picBackground = new CPic(CDirector.assets
				.loadBitmap("png/View/Common/Background.jpg"));
		picBackground.setPosition(screenLeft, screenTop);
		rootLayer.addChild(picBackground);
		CPic picBG = new CPic(CDirector.assets
				.loadBitmap("png/View/Common/Background2.png"));
		picBG.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		rootLayer.addChild(picBG);
		Bitmap bmpItem = CDirector.assets
				.loadBitmap("png/View/Gift/ItemNormal.png");
		Bitmap bmpTextField = CDirector.assets
				.loadBitmap("png/View/Gift/TextField.png");
		DialogFrame dialogFrame = new DialogFrame(this);
		// The height fits two rows of cells and the text field, plus 80 for the gaps between them.
		dialogFrame.setContentSize(
				460,
				bmpItem.getHeight() * 2 + bmpTextField.getHeight() + 80);
		dialogFrame.addTitle("本周登录礼包").setTextSize(26);
		dialogFrame.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
		dialogFrame.moveBy(0, -screenHeight * 0.05f);
		rootLayer.addChild(dialogFrame, 0, TAG_DIALOG_FRAME);
		// Four cells leave five equal gaps across the top row; for example, a width of 460 with
		// 100-wide cells gives (460-400)/5 = 12.
		final float intervalX = (dialogFrame.getContentBg().getWidth() - bmpItem
				.getWidth() * 4) / 5f;
		for (int i = 1; i <= 7; ++i) {
			GiftItem gitem = new GiftItem(i);
			// Each cell is tagged with its day number; the marking loop at the end of onCreate
			// passes day numbers to getChildByIndex.
			gitem.setIndex(i);
			// Days 1 to 4 fill the top row from the left. Days 5 to 7 are centred on the second
			// row with offsets i-6 of -1, 0 and 1, so day 6 sits in the middle and its neighbours
			// are one width plus 20 away.
			if (i <= 4) {
				gitem.setPosition(dialogFrame.getContentBg(), CObject.Pos.LEFT,
						CObject.Pos.TOP);
				gitem.moveBy((i - 1) * (gitem.getWidth() + intervalX)
						+ intervalX, 20);
			} else {
				gitem.setPosition(dialogFrame.getContentBg(),
						CObject.Pos.CENTER, CObject.Pos.TOP);
				gitem.moveBy((i - 6) * (20 + gitem.getWidth()),
						40 + gitem.getHeight());
			}
			dialogFrame.getContentBg().addChild(gitem);
		}
		CLabel lblText = new CLabel(
				CDirector.assets.loadBitmap("png/View/Gift/TextField.png"));
		lblText.setTextSize(17);
		lblText.setTextColor(0xffffff54);
		lblText.setText("欢迎您，这是您今天的礼包！");
		lblText.setPosition(dialogFrame.getContentBg(), CObject.Pos.CENTER,
				CObject.Pos.TOP);
		// This places the label below both rows: two cell heights plus three 20-unit gaps.
		lblText.moveBy(0, bmpItem.getHeight() * 2 + 20 * 3);
		dialogFrame.getContentBg().addChild(lblText);
		CLabel lblHint = new CLabel("每周登录天数越多，奖励越多哦", 480, 25);
		lblHint.setPosition(dialogFrame, CObject.Pos.CENTER,
				CObject.Pos.BOTTOM_OUT);
		lblHint.moveBy(0, 20);
		lblHint.setTextSize(25);
		lblHint.setTextColor(0xff0e6b79);
		rootLayer.addChild(lblHint);
		CButton btnReward = new CButton(CDirector.assets
				.loadBitmap("png/View/Gift/BtnRewardNormal.png"),
				CDirector.assets.loadBitmap("png/View/Gift/BtnRewardSelected.png")) {
			@Override
			public void onClick() {
				// The button disables itself on the first click, so this screen can hand out the
				// reward only once.
				setEnabled(false);
				onBtnRewardClick();
			}
		};
		btnReward.setPosition(lblHint, CObject.Pos.CENTER,
				CObject.Pos.BOTTOM_OUT);
		btnReward.moveBy(0, 30);
		rootLayer.addChild(btnReward);
		// The count is the number of days already claimed, so today is the next day; a count of 2
		// gives combo 3, stamps days 1 and 2, and highlights day 3.
		combo = Game.giftManager.queryLoginDayCount() + 1;
		for (int i = 1; i < combo; ++i)
			((GiftItem) dialogFrame.getContentBg().getChildByIndex(i)).markReceived();
		((GiftItem) dialogFrame.getContentBg().getChildByIndex(combo)).markToday();
	}

	protected void onBtnRewardClick() {
		// Row combo-1 is the same row the highlighted cell displayed.
		int[] propList = Game.REWARD_PROP_LOGIN[combo - 1];
		new PropRewardDialog(propList).setOnYesClick(new CMsgDialog.IDialogBtnClick() {
			@Override
			public void onClick() {
				CDirector.popView();
			}
		}).show();
		// Today's gift is recorded right after the dialog opens, without waiting for the yes
		// click.
		Game.giftManager.receivedTodayGift();
	}
}
