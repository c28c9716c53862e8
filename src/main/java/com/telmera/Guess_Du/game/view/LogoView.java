/*
 * Splash screen. Once the screen is set after creation, it builds a black layer and a logo and
 * fades the logo in, while a one-shot schedule creates the MenuView. After the fade-in, a polling
 * schedule waits until Game.isCreated() and the menu is ready. It then waits, fades the logo out
 * and replaces this view with the menu. canReturn is the flag passed between the two schedules.
 */
package com.telmera.Guess_Du.game.view;

import com.telmera.Guess_Du.game.Game;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CCallBack;
import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.schedule.ISchedule;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;

public final class LogoView extends CView {

	private static final String TAG_LOGO = "tagLogo";

	private CPic logo = null;
	private CView nextView = null;
	/**
	 * Set by the menu-building schedule and read by the exit schedule.
	 */
	private boolean canReturn = false;
	// CScheduleManager holds schedules only weakly; these fields keep them alive while the splash is.
	private ISchedule nextSchedule = null;
	private ISchedule exitSchedule = null;

	@Override
	public void setScreen() {
		super.setScreen();
		// setScreen can run more than once; the null logo check keeps the splash from being built
		// twice.
		if (created && logo == null) {
			rootLayer.setSize(screenWidth, screenHeight);
			rootLayer.setPosition(screenLeft, screenTop);
			initLogo();
			initNextView();
		}
	}

	private void initLogo() {
		CLayer bg = new CLayer(this);
		bg.setColor(0xff000000);
		rootLayer.addChild(bg);
		logo = new CPic(CDirector.assets.loadBitmap("png/View/Menu/Professor.png"));
		logo.setScale(1.2f);
		logo.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
		logo.moveBy(0, -10);
		rootLayer.addChild(logo, 0, TAG_LOGO);
		CLabel lblLogo = new CLabel("和都叫兽一起来猜歌", 480, 35);
		lblLogo.setTextColor(0xffffffff);
		lblLogo.setTextSize(30);
		lblLogo.setPosition(logo, CObject.Pos.CENTER, CObject.Pos.BOTTOM_OUT);
		lblLogo.moveBy(0, 10);
		logo.addChild(lblLogo);
		// The logo starts at alpha 1, almost invisible, and fades to 255 over 1 second.
		logo.setAlpha(1f);
		logo.postAction(new CFadeTo(1f, 255));
		// The callback is queued after the fade, so waiting to exit starts only once the logo is
		// fully shown.
		logo.postAction(new CCallBack() {
			@Override
			protected void onCallBack(Object arg) {
				waitToExit();
			}
		});
	}

	private void initNextView() {
		// The schedule runs once: it builds and creates the menu, removes itself, and only then
		// sets canReturn.
		CDirector.schedule.registSchedule(this, nextSchedule = new ISchedule() {
			@Override
			public void schedule(float interval) {
				nextView = new MenuView();
				nextView.create();
				CDirector.schedule.removeSchedule(this);
				canReturn = true;
			}
		});
	}

	private void waitToExit() {
		CDirector.schedule.registSchedule(this, exitSchedule = new ISchedule() {
			@Override
			public void schedule(float interval) {
				// Both conditions are polled every tick, and the schedule removes itself once the
				// fade-out is queued, so the exit sequence is posted only once.
				if (Game.isCreated() && canReturn) {
					CPic picLogo = (CPic) rootLayer.getChildByTag(TAG_LOGO);
					// The logo holds for 0.5 before the 1.5 fade-out, after which the menu
					// replaces this view.
					picLogo.postAction(new CDelay(0.5f));
					picLogo.postAction(new CFadeTo(1.5f, 0));
					picLogo.postAction(new CCallBack() {
						@Override
						protected void onCallBack(Object arg) {
							CDirector.replaceView(nextView);
						}
					});
					CDirector.schedule.removeSchedule(this);
				}
			}
		});
	}
}
