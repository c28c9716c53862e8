/*
 * A chat prop for online PK matches. The constructor reads a JSON array of message strings and
 * registers one sound effect per entry. use sends the chosen message index to the server through
 * Game.client. onUse takes a seat position and a JSON payload carrying msgIndex, plays the
 * matching sound and shows the text in a timed speech bubble on the PK view. The array index is
 * the one key tying messageList, the sound ids and the mp3 file names together.
 */
package com.telmera.Guess_Du.game.prop.impl;

import android.text.Layout;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.telmera.libcgame.ui.widget.CToast;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkPorp extends Prop {

	protected ArrayList<String> messageList;

	public TalkPorp() {
		super(Game.PROP_TALK, 0);
		usedOnline = true;
		String id = CDirector.assets.loadText("voise/Index.json");
		try {
			JSONArray json = new JSONArray(id);
			messageList = new ArrayList<String>(json.length());
			for (int i = 0; i < json.length(); ++i) {
				messageList.add(json.getString(i));
				// Both the sound id and the file name are built from i, so playVoise(index) always
				// plays the clip that matches messageList.get(index).
				CDirector.sound.loadSfx("Voise" + i, "voise/" + i + ".mp3");
			}
		} catch (JSONException e) {
			// A malformed index file makes construction fail outright, so messageList is never
			// left unset on a live instance.
			throw new RuntimeException("[TalkProp] JSONException");
		}
	}

	/**
	 * All three sell queries return zero or null for any index, so this prop has no shop amounts,
	 * promotions or gifts.
	 */
	@Override
	public int getSellBaseAmount(int amountIndex) {
		return 0;
	}

	@Override
	public int getSellPromotion(int priceIndex) {
		return 0;
	}

	@Override
	public int[] getSellGift(int giftIndex) {
		return null;
	}

	@Override
	public void use(CView view, Object... args) {
		try {
			JSONObject json = new JSONObject();
			json.put("propId", getId());
			// args[0] must be an Integer message index; the range check happens on the receiving
			// side, in onUse.
			int index = (Integer) args[0];
			json.put("msgIndex", index);
			Game.client.useProp(json);
			// Analytics are recorded only when exactly one argument is passed, so a caller adds a
			// second argument to skip them.
			if (args.length == 1) {
				UMGameAgent.use("Talk", 1, 0);
				UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_USE_TALK);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onUse(CView view, Object... args) {
		int userPos = (Integer) args[0];
		JSONObject json = (JSONObject) args[1];
		// A missing msgIndex gives -1, and like any out-of-range index it makes the message be
		// dropped silently.
		int index = json.optInt("msgIndex", -1);
		if (index < 0 || index >= messageList.size())
			return;
		playVoise(index);
		showTalk((PkGameView) view, userPos, index);
	}

	public void showTalk(PkGameView pkGameView, int userPos, int index) {
		String path = "png/View/Game/Pk/Talk2.png";
		// Seats 0 and 3 get Talk1 and seats 1 and 2 get Talk2; seats 2 and 3 are also mirrored
		// below, so seat 3 shows Talk1 flipped.
		if (userPos == 0 || userPos == 3)
			path = "png/View/Game/Pk/Talk1.png";
		boolean flipX = (userPos >= 2);
		CToast toast = (CToast) pkGameView.rootLayer.getChildByTag(
				PkGameView.TAG_TALK_TOAST);
		CLabel lbl;
		// The first talk creates the toast under the user list with the label as its only child.
		// Later talks reuse that toast, take the label as child 0, swap the bitmap and reset the
		// duration to 3.
		if (toast == null) {
			CPic node = (CPic) pkGameView.rootLayer.getChildByTag(
					PkGameView.TAG_PIC_USERLIST);
			toast = new CToast(3, CDirector.assets.loadBitmap(path));
			toast.setPosition(node, CObject.Pos.CENTER, CObject.Pos.BOTTOM_OUT);
			pkGameView.rootLayer.addChild(toast, 1, PkGameView.TAG_TALK_TOAST);
			lbl = new CLabel("", 293, 44);
			lbl.setPosition(toast, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
			lbl.setTextSize(18);
			lbl.setTextColor(0xffffffff);
			lbl.setTextAlignX(Layout.Alignment.ALIGN_NORMAL);
			toast.addChild(lbl);
		} else {
			lbl = (CLabel) toast.getChildList().get(0);
			toast.setBitmap(CDirector.assets.loadBitmap(path));
			toast.resetDuration(3);
		}
		toast.setFlipX(flipX);
		// The text is the speaker's nickname, then " 说：", a line break and the chosen message.
		lbl.setText(Game.client.getUsers()[userPos].getNickName() + " 说：\n"
				+ messageList.get(index));
	}

	public void playVoise(int index) {
		CDirector.sound.playSfx("Voise" + index);
	}

	public final ArrayList<String> getMessageList() {
		return messageList;
	}

}
