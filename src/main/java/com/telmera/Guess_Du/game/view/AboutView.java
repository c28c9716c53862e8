/*
 * Shows a modal about dialog over its parent view: a translucent black layer, a titled dialog
 * frame holding formatted version text, and a confirm button. Either the button or the back key
 * pops the view.
 */
package com.telmera.Guess_Du.game.view;

import android.text.Layout;

import com.telmera.Guess_Du.R;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;

public class AboutView extends CView {

	public AboutView(CView parentView) {
		super(parentView);
	}

	@Override
	protected void onCreate() {
		CLayer bg = new CLayer(this);
		// The 0xaf alpha dims the parent view behind the dialog without hiding it.
		bg.setColor(0xaf000000);
		rootLayer.addChild(bg);
		DialogFrame dialogFrame = new DialogFrame(this, CDirector.assets
				.loadBitmap("png/View/Dialog/Content.png"), CDirector.assets
				.loadBitmap("png/View/Dialog/Top.png"), CDirector.assets
				.loadBitmap("png/View/Dialog/Bottom.png"));
		dialogFrame.addTitle("关于").setTextSize(26);
		rootLayer.addChild(dialogFrame);
		// The label takes 85% of the content width and its full height, so the text wraps inside
		// the frame's margins.
		CLabel lblAboutContent = new CLabel("",
				dialogFrame.getContentBg().getWidth() * 0.85f,
				dialogFrame.getContentBg().getHeight());
		// The about_info format string gets the app name first and the version name second, in
		// that order.
		lblAboutContent.setText(String.format(CDirector.activity
				.getString(R.string.about_info), CDirector.activity
				.getString(R.string.app_name), CDirector.getVersionName()));
		lblAboutContent.setTextAlignX(Layout.Alignment.ALIGN_NORMAL);
		lblAboutContent.setTextSize(25);
		lblAboutContent.setTextColor(0xff239ea5);
		lblAboutContent.setPosition(dialogFrame.getContentBg(),
				CObject.Pos.CENTER, CObject.Pos.CENTER);
		dialogFrame.getContentBg().addChild(lblAboutContent);
		CButton btnBack = new CButton(CDirector.assets
				.loadBitmap("png/View/Dialog/BtnYesNormal.png"),
				CDirector.assets.loadBitmap("png/View/Dialog/BtnYesSelected.png")) {
			@Override
			public void onClick() {
				CDirector.popView();
			}
		};
		btnBack.setPosition(dialogFrame.getBottomBg(), CObject.Pos.CENTER,
				CObject.Pos.TOP);
		// This moves the button 26 down from the top-aligned spot on the bottom strip.
		btnBack.moveBy(0, 26);
		dialogFrame.getBottomBg().addChild(btnBack);
		// The whole dialog starts at alpha 100 and fades to fully opaque over 0.2, giving a quick
		// fade-in.
		rootLayer.setAlpha(100);
		rootLayer.postAction(new CFadeTo(0.2f, 255));
	}

	@Override
	protected void onBackKeyPressed() {
		CDirector.popView();
	}

}
