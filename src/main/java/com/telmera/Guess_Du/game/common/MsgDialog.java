/*
 * Builds a modal message dialog from CMsgDialog's fields: a dimmed backdrop, a DialogFrame, a
 * title, a message and up to two buttons. onCreate reads the title, message and yes/no strings
 * held by the base class and fills the frame's top, content and bottom pieces. For both title and
 * message it prefers a bitmap over text. The frame is tagged so subclasses can fetch it after
 * calling super.onCreate, and createDialogFrame lets them supply other artwork. onEnter fades the
 * whole root layer in.
 */
package com.telmera.Guess_Du.game.common;

import android.graphics.Color;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

// 消息对话框
public class MsgDialog extends CMsgDialog
{
	protected static final String TAG_DIALOG_FRAME = "tagDialogFrame";

	protected static final String TAG_MESSAGE = "tagMessage";

	protected static final String TAG_TITLE = "tagTitle";

	@Override
	protected void onCreate()
	{
		CLayer layer = new CLayer(this);
		// A semi-transparent black layer covers the view behind the frame.
		layer.setColor(0xaf000000);
		rootLayer.addChild(layer);

		DialogFrame dialog = createDialogFrame();
		rootLayer.addChild(dialog, 0, TAG_DIALOG_FRAME);

		// When no title is given at all, fall back to the default title image.
		if (bmpTitle == null && strTitle == null)
		{
			bmpTitle = CDirector.assets.loadBitmap("png/View/Dialog/Title.png");
		}

		if (bmpTitle != null)
		{
			CPic picTitle = new CPic(bmpTitle);
			picTitle.setPosition(dialog.getTopBg(), CObject.Pos.CENTER, CObject.Pos.CENTER);
			dialog.getTopBg().addChild(picTitle, 0, TAG_TITLE);
		}
		else
		{
			CLabel lblTitle = new CLabel(strTitle, dialog.getTopBg().getWidth(), dialog.getTopBg().getHeight());
			lblTitle.setTextSize(30);
			lblTitle.setTextColor(Color.WHITE);
			lblTitle.setPosition(dialog.getTopBg(), CObject.Pos.CENTER, CObject.Pos.TOP);
			dialog.getTopBg().addChild(lblTitle, 0, TAG_TITLE);
		}

		if (bmpMessage != null)
		{
			CPic txtMessage = new CPic(bmpMessage);
			txtMessage.setPosition(dialog.getContentBg(), CObject.Pos.CENTER, CObject.Pos.CENTER);
			dialog.getContentBg().addChild(txtMessage, 0, TAG_MESSAGE);
		}
		else
		{
			if (strMessage != null)
			{
				CLabel lblMessage = new CLabel(strMessage,
						dialog.getContentBg().getWidth() * 0.95f, dialog.getContentBg().getHeight());
				lblMessage.setTextSize(25);
				lblMessage.setTextColor(0xff646464);
				lblMessage.setClipText(false);
				lblMessage.autoSetSize(lblMessage.getWidth(), 100, lblMessage.getWidth(), 0);
				// The content area is resized to the label height plus 10. This changes the
				// frame's height, so the frame is re-centred before the label is centred inside
				// it.
				dialog.setContentHeight(lblMessage.getHeight() + 10);
				dialog.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
				lblMessage.setPosition(dialog.getContentBg(), CObject.Pos.CENTER, CObject.Pos.CENTER);
				dialog.getContentBg().addChild(lblMessage, 0, TAG_MESSAGE);
			}
		}

		if (strYes != null)
		{
			CButton btnOK = new CButton(CDirector.assets.loadBitmap("png/View/Dialog/BtnYesNormal.png"),
					CDirector.assets.loadBitmap("png/View/Dialog/BtnYesSelected.png"))
			{
				@Override
				public void onClick()
				{
					onBtnYesClick();
				}
			};

			btnOK.setPosition(dialog.getBottomBg(), CObject.Pos.CENTER, CObject.Pos.TOP);
			// Both buttons hang from the bottom bar's top edge, 26 pixels down.
			btnOK.moveBy(0, 26);

			if (strNo != null)
			{
				// When both buttons exist, each moves outward by half its width plus 15. For
				// example, two 120-wide buttons sit at -75 and +75, leaving a 30-pixel gap.
				btnOK.moveBy(-(btnOK.getWidth() / 2 + 15), 0);
			}

			dialog.getBottomBg().addChild(btnOK);
		}

		if (strNo != null)
		{
			CButton btnNo = new CButton(CDirector.assets.loadBitmap("png/View/Dialog/BtnNoNormal.png"),
					CDirector.assets.loadBitmap("png/View/Dialog/BtnNoSelected.png"))
			{
				@Override
				public void onClick()
				{
					onBtnNoClick();
				}
			};

			btnNo.setPosition(dialog.getBottomBg(), CObject.Pos.CENTER, CObject.Pos.TOP);
			btnNo.moveBy(0, 26);

			if (strYes != null)
			{
				btnNo.moveBy(btnNo.getWidth() / 2 + 15, 0);
			}

			dialog.getBottomBg().addChild(btnNo);
		}
	}

	@Override
	protected void onEnter()
	{
		// Starts partly transparent and fades to fully opaque over 0.2.
		rootLayer.setAlpha(100);
		rootLayer.postAction(new CFadeTo(0.2f, 255));
	}

	@Override
	protected String getDefaultYes()
	{
		return "确  定";
	}

	@Override
	protected String getDefaultNo()
	{
		return "取  消";
	}

	protected DialogFrame createDialogFrame()
	{
		DialogFrame dialog = new DialogFrame(this,
				CDirector.assets.loadBitmap("png/View/Dialog/Content.png"),
				CDirector.assets.loadBitmap("png/View/Dialog/Top.png"),
				CDirector.assets.loadBitmap("png/View/Dialog/Bottom.png"));

		return dialog;
	}
}
