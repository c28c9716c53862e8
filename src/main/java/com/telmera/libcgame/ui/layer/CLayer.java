/*
 * A widget sized to a view (its screen size by default) and placed at the view's screen origin
 * that fills its rectangle with an optional background colour.
 */
package com.telmera.libcgame.ui.layer;

import android.graphics.Canvas;

import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CWidget;

public class CLayer extends CWidget {
	protected CView ownerView = null;
	protected int	color = 0;
	
	public CLayer(CView view, float width, float height) {
		super(width, height);
		ownerView = view;
		this.setPosition(view.screenLeft, view.screenTop);
		this.setProcessAction(false);
	}
	public CLayer(CView view) {
		this(view, view.screenWidth, view.screenHeight);
	}
	
	public void setColor(int value) {
		color = value;
	}
	
	public final void setOwnerView(CView view) {
		ownerView = view;
	}
	
	public final CView getOwnerView() {
		return ownerView;
	}
	
	@Override
	protected void drawSelf(Canvas canvas) {
		// draw the background color first
		if(color != 0) {
			initDraw();
			// Scales the colour's own alpha by the widget alpha: colour alpha 0x80 (128) with
			// widget alpha 51 gives 128 * 0.2 = 25.6, truncated to 25.
			int alpha = (int)(((color & 0xFF000000) >>> 24) * (getAlpha() / 255.0f)) << 24;
			int drawColor = (color & 0x00FFFFFF) | alpha;
			paint.setColor(drawColor);
			canvas.drawRect(rectF, paint);
		}
	}
}
