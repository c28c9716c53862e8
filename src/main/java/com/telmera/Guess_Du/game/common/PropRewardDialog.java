/*
 * Shows the props a player has just received as a one-column list inside the standard message
 * dialog, and adds those amounts to the player's stock. The reward is a flat array of id/amount
 * pairs. onCreate lets MsgDialog build the frame, then adds a heading or a caller-supplied object
 * and lays out one row per pair. Finally it calls receiveProp, which credits the props through
 * Game.propManager.
 */
package com.telmera.Guess_Du.game.common;

import android.text.Layout;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public class PropRewardDialog extends MsgDialog
{
	private int[] propList;
	private CObject customMessageObj;

	// propList=(propId_1,propAmount_1,propId_2,propAmount_2,......)
	public PropRewardDialog(int[] propList)
	{
		this.propList = propList;
		addYesButton();
	}

	public PropRewardDialog(int[] propList, CObject messageObj)
	{
		this(propList);
		// Replaces the default heading; the object is placed and added in onCreate.
		this.customMessageObj = messageObj;
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

		// Retrieved by the tag MsgDialog gave it, which is why super.onCreate must run first.
		DialogFrame dialog = (DialogFrame) rootLayer.getChildByTag(TAG_DIALOG_FRAME);

		CObject messageObj;

		if (customMessageObj == null)
		{
			CLabel lblInfo = new CLabel("您获得了以下道具", 300, 50);
			lblInfo.setPosition(dialog.getContentBg(), CObject.Pos.CENTER, CObject.Pos.TOP);
			lblInfo.setTextColor(0xff527231);
			lblInfo.setTextSize(30);
			lblInfo.moveBy(0, 10);
			dialog.getContentBg().addChild(lblInfo);

			messageObj = lblInfo;
		}
		else
		{
			customMessageObj.setPosition(dialog.getContentBg(), CObject.Pos.CENTER, CObject.Pos.TOP);
			customMessageObj.moveBy(0, 10);
			dialog.getContentBg().addChild(customMessageObj);

			messageObj = customMessageObj;
		}

		float itemHeight = 80;
		float itemWidth = 350;
		float itemInterval = 10;

		// An odd trailing element has no amount and is dropped by the integer division.
		int propCount = propList.length / 2;

		// Height fits every row plus a margin above, between and below them. For example, two
		// props give 80*2+10*3 = 180, with width 370.
		CList itemList = new CList(this, itemWidth + itemInterval * 2,
				itemHeight * propCount + itemInterval * (propCount + 1));

		itemList.setPosition(messageObj, CObject.Pos.CENTER, CObject.Pos.BOTTOM_OUT);
		itemList.setScrollEnabled(false);
		itemList.setClipRect(false);
		itemList.setItemSize(itemWidth, itemHeight);
		itemList.setItemMargin(itemInterval, itemInterval);
		itemList.setColumeItems(1);

		dialog.getContentBg().addChild(itemList);

		// Stretches the content area down to 10 pixels below the list, then re-centres the now
		// taller frame.
		dialog.setContentHeight(itemList.getBottom() - dialog.getContentBg().getTop() + 10);
		dialog.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);

		for (int i = 0; i < propCount; ++i)
		{
			Prop prop = Game.propManager.getProp(propList[i * 2]);

			int amount = propList[i * 2 + 1];

			CPic picItem = new CPic(CDirector.assets.loadBitmap("png/View/Nickname/TextField.png"));
			picItem.setSize(itemWidth, itemHeight);
			itemList.addChild(picItem);

			CPic picIcon = new CPic(CDirector.assets.loadBitmap(prop.getIconPath()));
			// The icon is centred 56 pixels from the row's left edge.
			picIcon.setPosition(picItem.getLeft() + 56 - picIcon.getWidth() / 2,
					picItem.getCenterY() - picIcon.getHeight() / 2);
			picItem.addChild(picIcon);

			CLabel lblName = new CLabel(prop.getDisplayName(), 140, 40);
			lblName.setTextSize(30);
			lblName.setTextColor(0xff629232);
			lblName.setPosition(picItem, CObject.Pos.LEFT, CObject.Pos.CENTER);
			lblName.moveBy(105, 0);
			picItem.addChild(lblName);

			CBMFontLabel lblAmount = new CBMFontLabel("×" + amount, 90, 50);
			lblAmount.setBMFont(CDirector.assets.loadBMFont("png/BMFont/Numbers3"));
			lblAmount.setPosition(lblName, CObject.Pos.RIGHT_OUT, CObject.Pos.CENTER);
			lblAmount.setTextAlignX(Layout.Alignment.ALIGN_NORMAL);
			lblAmount.setTextSize(40);

			picIcon.addChild(lblAmount);
		}

		// Props are credited while the dialog is being built.
		receiveProp(propList);
	}

	public static void receiveProp(int[] propList)
	{
		int propCount = propList.length / 2;

		for (int i = 0; i < propCount; ++i)
		{
			Prop prop = Game.propManager.getProp(propList[i * 2]);

			int amount = propList[i * 2 + 1];

			// Each pair's amount is passed to changeValue on that prop's amount value.
			prop.getAmount().changeValue(amount);
		}
	}
}
