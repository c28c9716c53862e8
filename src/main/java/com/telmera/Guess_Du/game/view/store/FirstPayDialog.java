/*
 * Shows a first-payment offer dialog listing props as id/amount pairs and a pulsing pay button.
 * onCreate lets MsgDialog build its frame first, then finds it by tag, lifts it, swaps the title
 * for a close button and adds a one-row, non-scrolling list of prop tiles. Close and pay call the
 * dialog's no and yes handlers; the back key does nothing, so the user must choose one of the two
 * buttons.
 */
package com.telmera.Guess_Du.game.view.store;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CScaleTo;
import com.telmera.libcgame.action.group.CSequence;
import com.telmera.libcgame.action.infinite.CRepeatForever;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public class FirstPayDialog extends MsgDialog {
	/**
	 * Flat pairs {propId, amount, propId, amount, ...}; an odd trailing element is ignored by the
	 * integer division below.
	 */
	private int[] propList;

	public FirstPayDialog(int[] propList) {
		this.propList = propList;
	}

	protected void onBackKeyPressed() {
		// 按下返回键时什么也不做
	}

	protected void onCreate() {
		// Must run first: the frame and title this method edits are looked up among the children
		// built here.
		super.onCreate();

		// 对话框调整位置
		DialogFrame frame = (DialogFrame) rootLayer
				.getChildByTag(TAG_DIALOG_FRAME);
		// Moves the frame up by 5% of the screen height, leaving room for the pay button placed
		// below it.
		frame.moveBy(0, -screenHeight * 0.05f);
		frame.getTopBg().removeChildByTag(TAG_TITLE);

		// 关闭按钮
		CButton btnClose = new CButton(
				CDirector.assets.loadBitmap("png/View/Dialog/BtnCloseNormal.png"),
				CDirector.assets.loadBitmap("png/View/Dialog/BtnCloseSelected.png")) {
			public void onClick() {
				onBtnNoClick();
			}
		};
		btnClose.setPosition(frame.getTopBg(), Pos.RIGHT, Pos.CENTER);
		btnClose.moveBy(-5, 10);
		frame.getTopBg().addChild(btnClose);

		// 道具框
		int columes = propList.length / 2;
		Bitmap bmpItem = CDirector.assets
				.loadBitmap("png/View/FirstPay/Item.png");
		float spacing = 10;
		// Width fits all tiles in one row with spacing on both ends: 3 tiles 100px wide give 3 *
		// 100 + 4 * 10 = 340.
		CList list = new CList(this, columes * bmpItem.getWidth() + (columes + 1)
				* spacing, bmpItem.getHeight() + spacing * 2);
		list.setPosition(frame.getContentBg(), Pos.CENTER, Pos.TOP);
		list.moveBy(0, 80);
		list.setScrollEnabled(false);
		list.setClipRect(false);
		list.setItemSize(bmpItem.getWidth(), bmpItem.getHeight());
		list.setItemMargin(spacing, spacing);
		list.setColumeItems(columes);
		frame.getContentBg().addChild(list);

		// 道具列表
		for (int i = 0; i < propList.length / 2; i++) {
			// 道具框
			CPic picItem = new CPic(bmpItem);
			list.addChild(picItem);

			// Even slots hold the prop id and odd slots hold the amount shown under its icon.
			Prop prop = Game.propManager.getProp(propList[i * 2]);
			int amount = propList[i * 2 + 1];

			// 道具名称
			CLabel lblName = new CLabel(prop.getDisplayName(), 78, 25);
			lblName.setTextSize(18);
			lblName.setTextColor(Color.WHITE);
			lblName.setPosition(picItem, Pos.CENTER, Pos.TOP);
			picItem.addChild(lblName);

			// 阴影
			CPic shadow = new CPic(CDirector.assets.loadBitmap("png/View/Store/Shadow.png"));
			shadow.setScale(3);
			shadow.setPosition(picItem, Pos.CENTER, Pos.TOP);
			shadow.moveBy(0, 85);
			picItem.addChild(shadow);
			
			// 道具图标
			CPic icon = new CPic(CDirector.assets.loadBitmap(prop.getIconPath()));
			icon.setPosition(picItem.getCenterX() - icon.getWidth() / 2,
					picItem.getTop() + 65 - icon.getHeight() / 2);
			picItem.addChild(icon);

			// 获得数量
			CLabel lblAmount = new CLabel("×" + amount, 75, 23);
			lblAmount.setPosition(picItem, Pos.CENTER, Pos.TOP);
			lblAmount.moveBy(0, 105);
			lblAmount.setTextColor(Color.WHITE);
			lblAmount.setTextSize(20);
			icon.addChild(lblAmount);
		}

		// 支付按钮
		CButton btnPay = new CButton(CDirector.assets
				.loadBitmap("png/View/FirstPay/BtnPayNormal.png"),
				CDirector.assets
						.loadBitmap("png/View/FirstPay/BtnPaySelected.png")) {
			public void onClick() {
				onBtnYesClick();
			}
		};
		btnPay.setPosition(frame, Pos.CENTER, Pos.BOTTOM_OUT);
		btnPay.moveBy(0, 30);
		rootLayer.addChild(btnPay);

		// Pulses forever, scaling to 1.1 and back to 1.0 over 0.4 seconds each way.
		btnPay.postAction(new CRepeatForever(new CSequence(new CScaleTo(0.4f,
				1.1f), new CScaleTo(0.4f, 1.f))));
	}

	/**
	 * Returns a DialogFrame built from the first-pay content, top and bottom bitmaps.
	 */
	protected DialogFrame createDialogFrame() {
		return new DialogFrame(this, CDirector.assets
                .loadBitmap("png/View/FirstPay/Content.png"), CDirector.assets
                .loadBitmap("png/View/FirstPay/Top.png"), CDirector.assets
                .loadBitmap("png/View/FirstPay/Bottom.png"));
	}
}
