/*
 * Builds a dialog background from three stacked images: a top bar, a stretchable content area and
 * a bottom bar, with an optional title and back button kept on the top bar. init creates the
 * pieces and sizes the frame to fit them. refresh stacks them vertically and gives the content
 * area whatever height is left after the two bars. Callers resize the frame with setContentSize or
 * setContentHeight, and use the getters to attach their own widgets to the pieces.
 */
package com.telmera.Guess_Du.game.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public class DialogFrame extends CLayer
{
	private CPic picTop = null;
	private CPic picBottom = null;
	private CPic picContent = null;

	/**
	 * Tags let refresh find the title and back button among the top bar's children so it can
	 * re-place them.
	 */
	private static final String TAG_TITLE = "tagTitle";
	private static final String TAG_BTN_BACK = "tagBtnBack";

	public DialogFrame(CView parent, Bitmap bmpContent, Bitmap bmpTop, Bitmap bmpBottom)
	{
		super(parent, parent.screenWidth, parent.screenHeight);

		init(bmpTop, bmpBottom, bmpContent);

		this.setPosition(parent, Pos.CENTER, Pos.CENTER);
	}

	public DialogFrame(CView parent, Bitmap bmpContent)
	{
		this(parent, bmpContent, CDirector.assets.loadBitmap("png/View/Common/DialogTop.png"),
				CDirector.assets.loadBitmap("png/View/Common/DialogBottom.png"));
	}

	public DialogFrame(CView parent)
	{
		this(parent, CDirector.assets.loadBitmap("png/View/Common/DialogContent.png"));
	}

	/**
	 * The bars go in at layer 1 and the content at the default layer. The frame starts as wide as
	 * the content image and as tall as all three images together.
	 */
	protected void init(Bitmap bmpTop, Bitmap bmpBottom, Bitmap bmpContent)
	{
		picTop = new CPic(bmpTop);

		this.addChild(picTop, 1);

		picBottom = new CPic(bmpBottom);

		this.addChild(picBottom, 1);

		picContent = new CPic(bmpContent);

		this.addChild(picContent);

		this.setSize(picContent.getWidth(), picTop.getHeight() + picContent.getHeight() + picBottom.getHeight());
	}

	@Override
	protected void refresh()
	{
		// Skips layout until init has run. picContent is assigned last there, so once it is set
		// all three pieces exist.
		if (picContent != null)
		{
			picTop.setSize(this.getWidth(), picTop.getHeight());
			picTop.setPosition(this, Pos.CENTER, Pos.TOP);

			CObject btnBack = picTop.getChildByTag(TAG_BTN_BACK);

			if (btnBack != null)
			{
				btnBack.setPosition(picTop, Pos.LEFT, Pos.CENTER);
				// Uses the same 20-pixel shift left as addBackButton, so the button keeps its
				// place after a resize.
				btnBack.moveBy(-20, 0);
			}

			CObject title = picTop.getChildByTag(TAG_TITLE);

			if (title != null)
			{
				title.setPosition(picTop, Pos.CENTER, Pos.CENTER);
			}

			// Content takes the remaining height; for example, a frame 300 tall with an 80 top bar
			// and a 40 bottom bar leaves 180.
			picContent.setSize(this.getWidth(), this.getHeight() - picTop.getHeight() - picBottom.getHeight());
			picContent.setPosition(picTop, Pos.CENTER, Pos.BOTTOM_OUT);

			picBottom.setSize(this.getWidth(), picBottom.getHeight());
			picBottom.setPosition(picContent, Pos.CENTER, Pos.BOTTOM_OUT);
		}
	}

	public CPic addTitle(Bitmap bmpTitle)
	{
		CPic txtTitle = new CPic(bmpTitle);
		txtTitle.setPosition(picTop, Pos.CENTER, Pos.CENTER);

		picTop.addChild(txtTitle, 0, TAG_TITLE);

		return txtTitle;
	}

	public CLabel addTitle(String strTitle)
	{
		CLabel lblTitle = new CLabel(strTitle, picTop.getWidth(), picTop.getHeight());
		// Text is 40% of the bar height, for example 32 for an 80-pixel bar.
		lblTitle.setTextSize(picTop.getHeight() * 0.4f);
		lblTitle.setTextColor(Color.WHITE);
		lblTitle.setPosition(picTop, Pos.CENTER, Pos.CENTER);

		picTop.addChild(lblTitle, 0, TAG_TITLE);

		return lblTitle;
	}

	public void addBackButton()
	{
		addBackButton(CDirector.assets.loadBitmap("png/View/Common/BtnBackNormal.png"),
				CDirector.assets.loadBitmap("png/View/Common/BtnBackSelected.png"));
	}

	public void addBackButton(Bitmap bmpBackBtnNormal, Bitmap bmpBackBtnSelected)
	{
		CButton btnBack = new CButton(bmpBackBtnNormal, bmpBackBtnSelected)
		{
			@Override
			public void onClick()
			{
				// Pressing the button pops the current view from CDirector.
				CDirector.popView();
			}
		};

		btnBack.setPosition(this.getTopBg(), Pos.LEFT, Pos.CENTER);
		btnBack.moveBy(-20, 0);

		this.getTopBg().addChild(btnBack, 0, TAG_BTN_BACK);
	}

	public void setContentSize(float width, float height)
	{
		// Adds the two bar heights to the requested inner height, so refresh hands exactly that
		// height back to the content area.
		this.setSize(width, picTop.getHeight() + height + picBottom.getHeight());
	}

	public void setContentHeight(float height)
	{
		this.setSize(this.getWidth(), picTop.getHeight() + height + picBottom.getHeight());
	}

	public final CPic getTopBg()
	{
		return picTop;
	}

	public final CPic getContentBg()
	{
		return picContent;
	}

	public final CPic getBottomBg()
	{
		return picBottom;
	}
}
