/*
 * Shows one image or GIF entry full screen, scaled to fit, and closes when a touch on the
 * screen-wide layer is released or the back key is pressed. Only the IMAGE and GIF types build a
 * picture; any other type returns early and leaves just the empty layer.
 */
package com.telmera.Guess_Du.game.media;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CGif;
import com.telmera.libcgame.ui.widget.CPic;

/**
 * 图片详细显示面板。
 *
 */
public class ImageDetailView extends CView {

	private MediaInfo mediaInfo;

	public ImageDetailView(MediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	@Override
	protected void onCreate() {
		// A touch layer over the whole view; releasing a touch anywhere on it pops this view.
		CLayer layer = new CLayer(this) {
			@Override
			public void onUp() {
				CDirector.popView();
			}
		};
		layer.setProcessAction(true);
		rootLayer.addChild(layer);

		CPic picImage;
		switch (mediaInfo.getMediaType()) {
			case IMAGE:
				// Bundled packages read from the app assets; others read from the SD card
				// resource.
				if (mediaInfo.getPackage().isInternal())
					picImage = new CPic(CDirector.assets.loadBitmap(mediaInfo.getFilePath()));
				else
					picImage = new CPic(CDirector.sdResource.loadBitmap(mediaInfo.getFilePath()));
				break;
			case GIF:
				if (mediaInfo.getPackage().isInternal())
					picImage = new CGif(CDirector.assets.loadGif(mediaInfo.getFilePath()));
				else
					picImage = new CGif(CDirector.sdResource.loadGif(mediaInfo.getFilePath()));
				break;
			default:
				return;
		}
		// The smaller of the width and height ratios is used for both axes, so the whole picture
		// fits on screen without distortion.
		float scaleW = screenWidth / picImage.getBitmap().getWidth();
		float scaleH = screenHeight / picImage.getBitmap().getHeight();
		picImage.setScale(scaleW < scaleH ? scaleW : scaleH);
		picImage.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
		rootLayer.addChild(picImage);
	}

	@Override
	protected void onBackKeyPressed() {
		CDirector.popView();
	}
}
