/*
 * Runs one event's series of songs inside the single-player game screen. It starts at a saved
 * position and moves on one song per correct answer. The constructor links the view to the
 * matching row of the event list screen, and each win writes the new progress back to that row.
 * Background music is stopped while the view is open and restarted when it closes. Analytics
 * events are sent when play starts, on each pass and when the event is complete.
 */
package com.telmera.Guess_Du.game.view.gameview;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.media.MediaDisplayer;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.view.SelectEventView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CLabel;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Iterator;

public class EventGameView extends SingleGameView{
	private int eventID;
	private MediaInfo[] musicList;
	/**
	 * Index into musicList of the song being played, which also equals the number of songs already
	 * cleared.
	 */
	private int progress;
	private SelectEventView.EventOption eventOption = null;

	public EventGameView(int eventID, MediaInfo[] musicList, int progress) {
		this.eventID = eventID;
		this.musicList = musicList;
		this.progress = progress;
		// Scans the view stack for the first event selection screen and caches its list row at
		// position eventID, so that later wins can update that row.
		Iterator<CView> i = CDirector.getViewStack().iterator();
		while (i.hasNext()) {
			CView view = i.next();
			if (view instanceof SelectEventView) {
				DialogFrame frame = (DialogFrame) view.rootLayer
						.getChildByTag(SelectEventView.TAG_DIALOG_FRAME);
				eventOption = (SelectEventView.EventOption) ((CList) frame
						.getContentBg().getChildByTag(SelectEventView.TAG_LIST_EVENT))
						.getChildByIndex(eventID);
				break;
			}
		}
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		Game.bgmManager.stop();
	}

	@Override
	protected void onClose() {
		super.onClose();
		Game.bgmManager.start();
	}

	@Override
	protected void onGameWin() {
		// Progress is still the value from before this win, so the pass event reports the position
		// of the song just answered.
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put("EventID", Integer.toString(eventID));
		map.put("Progress", Integer.toString(progress));
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_GAME_PASS, map);

		((CLabel) rootLayer.getChildByTag(TAG_TOPBAR).getChildByTag(
				TAG_LBL_PROGRESS)).setText(++progress + "/" + musicList.length);
		// The label update above has already incremented progress, so the row receives the new
		// count; for example, a 3 of 10 becomes 4.
		eventOption.setProgress(progress);
		// While songs remain, the next one is played; otherwise the event is complete.
		if (progress < musicList.length) {
			nextMusic();
		} else {
			HashMap<String, String> map1 = new HashMap<String, String>(1);
			map1.put("EventID", Integer.toString(eventID));
			UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_GAME_WIN, map1);

			// Clearing the media empties the answer and the displayed question before the
			// completion dialog appears.
			setMedia(null);
			eventOption.finishEvent();
			new MsgDialog().setMessage("恭喜您完成此任务，请返回任务界面领取奖励！")
					.addYesButton().setOnYesClick(new CMsgDialog.IDialogBtnClick() {

						@Override
						public void onClick() {
							CDirector.popViewTo(SelectEventView.class);
						}
					}).show();
		}
	}

	protected void nextMusic() {
		setMedia(musicList[progress]);
		// The old option and blank layers are removed first, because initOptions and initBlanks
		// add new layers under the same tags and size the blanks for the new answer.
		rootLayer.removeChildByTag(TAG_LAYER_OPTION);
		rootLayer.removeChildByTag(TAG_LAYER_BLANK);
		initOptions();
		initBlanks();
		((MediaDisplayer) rootLayer.getChildByTag(TAG_MEDIA_DISPLAYER)).play();
	}

	@Override
	protected void initMusic() {
		// Starts from the song at the saved progress, so a resumed event continues where it left
		// off.
		setMedia(musicList[progress]);
		HashMap<String, String> map = new HashMap<String, String>(1);
		map.put("EventID", Integer.toString(eventID));
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_EVENT_GAME_BEGIN, map);
	}

	@Override
	protected String getProgressString() {
		return progress + "/" + musicList.length;
	}

}
