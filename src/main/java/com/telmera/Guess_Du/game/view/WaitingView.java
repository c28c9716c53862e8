/*
 * Shows a modal "please wait" overlay: an optional dimmed backdrop, a centred panel, a star that
 * spins as it is redrawn, and a message label beside the star. The two-argument constructor always
 * turns the dimmed backdrop on.
 */
package com.telmera.Guess_Du.game.view;

import android.graphics.Canvas;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public class WaitingView extends CView{
	private boolean gray = true;
	private String message;
	/**
	 * Accumulated rotation angle; it only grows, never wraps.
	 */
	private float degree=0;

	public WaitingView(CView parent,String message,boolean gray) {
		super(parent);
		this.message=message;
		this.gray=gray;
	}
	public WaitingView(CView parent,String message) {
		this(parent,message,true);
	}

	@Override
	protected void onCreate() {
		if (gray) {
			CLayer layer = new CLayer(this);
			layer.setColor(0xAF000000);
			rootLayer.addChild(layer);
		}

		CPic back = new CPic(CDirector.assets.loadBitmap("png/View/Connecting/Background.png"));
		back.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
		rootLayer.addChild(back);

		CPic star = new CPic(CDirector.assets.loadBitmap("png/View/Connecting/Star.png")){
			@Override
			protected void drawSelf(Canvas canvas) {
				// Adds 6 degrees per draw call, so 60 draws make one full turn; the spin speed
				// follows the redraw rate.
				degree+=6;
				setRotate(degree);
				super.drawSelf(canvas);
			}
		};
		// Places the star 30 in from the panel's left edge, vertically centred on the panel.
		star.setPosition(back.getLeft()+30, back.getCenterY()-star.getHeight()/2);
		rootLayer.addChild(star);
		
		// The label's width is the space from the star's right edge to the panel's right edge,
		// minus 20 as a margin.
		CLabel lblMessage = new CLabel(message, back.getRight()-star.getRight()-20, 30);
		lblMessage.setPosition(star.getRight(), back.getCenterY()-lblMessage.getHeight()/2);
		lblMessage.setTextSize(30);
		lblMessage.setTextColor(0xFFFFFFFF);
		rootLayer.addChild(lblMessage);

		rootLayer.setAlpha(100);
		rootLayer.postAction(new CFadeTo(0.1f, 255));
	}
}
