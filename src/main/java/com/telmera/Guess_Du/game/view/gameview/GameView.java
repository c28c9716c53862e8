/*
 * Base screen for the guessing game. It shows a media item, a row of blanks sized to the answer
 * and a 3 by 8 grid of 24 character options, and it re-checks the answer whenever a blank is
 * filled or cleared. setMedia stores the answer and resets the counters. The init methods build
 * the layers by tag lookups, so the background must exist before the bottom bar, and media plus
 * the bottom bar must exist before options and blanks. Tapping an option moves its character into
 * the first empty blank, tapping a blank sends it back, and check calls onGameWin once every blank
 * matches.
 */
package com.telmera.Guess_Du.game.view.gameview;

import android.graphics.Canvas;
import android.graphics.Color;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.common.MsgDialog;
import com.telmera.Guess_Du.game.media.MediaDisplayer;
import com.telmera.Guess_Du.game.media.MediaInfo;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.telmera.libcgame.util.CMath;

public abstract class GameView extends CView {
	public static final String TAG_MEDIA_DISPLAYER = "tagMediaDisplayer";
	public static final String TAG_BTN_HINT = "tagBtnHint";
	public static final String TAG_BTN_EXCLUDE = "tagBtnExclude";
	public static final String TAG_LAYER_OPTION = "tagLayerOption";
	public static final String TAG_LAYER_BLANK = "tagLayerBlank";
	public static final String TAG_PIC_BG2 = "tagPicBg2";
	public static final String TAG_PIC_BOTTOM_BAR = "tagPicBottomBar";

	public static final String TAG_LBL_COIN = "tagLblCoin";

	/**
	 * Correct answer, one character per blank, or empty when no media is set.
	 */
	protected String answer;
	protected int answerCount;
	protected MediaInfo playingMedia = null;
	/**
	 * Number of filled blanks, kept between 0 and answerCount by the option and blank click
	 * handlers.
	 */
	protected int selectCount = 0;
	protected boolean excluded = false;

	public GameView() {

	}

	/**
	 * A non-null value resets the fill count and exclude flag for a new round, and null clears the
	 * answer and the question. The media displayer must already be in rootLayer, because it is
	 * used without a null check.
	 */
	public void setMedia(MediaInfo music) {
		playingMedia = music;
		MediaDisplayer mediaDisplayer = (MediaDisplayer) rootLayer
				.getChildByTag(TAG_MEDIA_DISPLAYER);
		if (music != null) {
			answer = music.getAnswer();
			answerCount = answer.length();
			selectCount = 0;
			mediaDisplayer.setMedia(playingMedia);
			mediaDisplayer.setQuestion(playingMedia.getQuestion());
			excluded = false;
		} else {
			answer = "";
			selectCount = 0;
			answerCount = 0;
			excluded = false;
			mediaDisplayer.setMedia(null);
			mediaDisplayer.setQuestion("");
		}
	}

	@Override
	protected void onPause() {
		// The displayer is looked up by tag and may be absent if initMediaDisplayer has not run,
		// which is why the null check is needed.
		MediaDisplayer mediaDisplayer = (MediaDisplayer) rootLayer
				.getChildByTag(TAG_MEDIA_DISPLAYER);
		if (mediaDisplayer != null)
			mediaDisplayer.stop();
	}

	@Override
	protected void onClose() {
		// Uses the same null guard as onPause, but closes the displayer instead of stopping it.
		MediaDisplayer mediaDisplayer = (MediaDisplayer) rootLayer
				.getChildByTag(TAG_MEDIA_DISPLAYER);
		if (mediaDisplayer != null)
			mediaDisplayer.close();
	}

	protected abstract void onGameWin();

	protected void initBg() {
		CPic back = new CPic(
				CDirector.assets.loadBitmap("png/View/Common/Background.jpg"));
		back.setPosition(screenLeft, screenTop);
		rootLayer.addChild(back);
		CPic back2 = new CPic(
				CDirector.assets
						.loadBitmap("png/View/Common/Background2.png"));
		// The second background starts bottom-centred, and initBottomBar later moves it to sit on
		// top of the bar.
		back2.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		rootLayer.addChild(back2, 0, TAG_PIC_BG2);
	}

	protected void initMediaDisplayer() {
		MediaDisplayer mediaDisplayer = new MediaDisplayer(this);
		mediaDisplayer.setPosition(this, CObject.Pos.CENTER, CObject.Pos.CENTER);
		// Shifts the displayer up by 70 canvas units scaled to the screen; for example, with
		// canvasHeight 800 and screenHeight 1600 it moves up by 140.
		mediaDisplayer.moveBy(0, -70f / canvasHeight * screenHeight);
		rootLayer.addChild(mediaDisplayer, 0, TAG_MEDIA_DISPLAYER);
	}

	protected void initBottomBar() {
		CPic bottomBar = new CPic(
				CDirector.assets.loadBitmap("png/View/Game/BottomBar.png"));
		bottomBar.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
		// The bar is added before the second background is moved, so that picture can be placed
		// directly above the bar. initBg must have run first, or the tag lookup finds nothing.
		rootLayer.addChild(bottomBar, 0, TAG_PIC_BOTTOM_BAR);

		(rootLayer.getChildByTag(TAG_PIC_BG2)).setPosition(bottomBar,
				CObject.Pos.CENTER, CObject.Pos.TOP_OUT);
	}

	/**
	 * Builds 24 option buttons in 3 rows of 8 from generateOption. Media must be set and the
	 * bottom bar must already be present.
	 */
	protected void initOptions() {
		if (playingMedia == null)
			throw new RuntimeException("Music not set!");
		excluded = false;
		CLayer optionLayer = new CLayer(this);
		rootLayer.addChild(optionLayer, 0, TAG_LAYER_OPTION);
		float optionWidth = 45;
		float optionHeight = 46;
		// Characters are taken row by row, using index i * 8 + j.
		char optionList[] = generateOption();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 8; j++) {
				CButton btnOption = new CButton(
						CDirector.assets.loadBitmap("png/View/Game/WordOption.png"),
						null) {
					@Override
					public void onClick() {
						onBtnOptionClick(this);
					}
				};
				// x is 25 + j * 55 and y is bar top + 20 + i * 56; for example, row 1, column 2
				// sits at x 135, 76 below the bar's top.
				btnOption
						.setPosition(25 + j * (optionWidth + 10),
								rootLayer.getChildByTag(TAG_PIC_BOTTOM_BAR)
										.getTop()
										+ 20
										+ i
										* (optionHeight + 10));
				btnOption.setTextColor(0xFF429BD5);

				String strOption = Character
						.toString(optionList[i * 8 + j]);
				btnOption.setTextSize(30);
				// In PK mode, a player whose slot has been attacked sees "?" on every option. The
				// real character is still kept as user data, so choosing it fills the blank with
				// the true character.
				if (this instanceof PkGameView && Game.client.getUsers() != null
						&& Game.client.getUsers()[Game.client.getLocalUser().getSlotID()].getBeAttackedTime() > 0)
					btnOption.setText("?");
				else
					btnOption.setText(strOption);
				btnOption.setUserData(strOption);
				btnOption.setClickSfx("UI_BtnOptionClick");
				// The index encodes row * 100 + column; for example, row 2, column 3 is 203.
				btnOption.setIndex(i * 100 + j);
				optionLayer.addChild(btnOption);
			}
		}
	}

	protected void initBlanks() {
		if (playingMedia == null)
			throw new RuntimeException("Music not set!");
		CLayer blankLayer = new CLayer(this);
		rootLayer.addChild(blankLayer, 0, TAG_LAYER_BLANK);

		float blankWidth = 50;
		float blankHeight = 52;
		// Centres the row: the total width is answerCount * 50 plus 10 between neighbours. For 4
		// blanks that is 260, so blankLeft is the centre minus 130.
		float blankLeft = getScreenCenterX() - (answerCount * blankWidth + (answerCount - 1) * 10) / 2;
		for (int i = 0; i < answerCount; i++) {
			CButton btnblank = new CButton(
					CDirector.assets.loadBitmap("png/View/Game/WordBlank.png"), null) {
				
				@Override
				protected void drawSelf(Canvas canvas) {
					super.drawSelf(canvas);
				}

				@Override
				public void onClick() {
					onBtnBlankClick(this);
				}
			};
			// Each blank's top is 72 above the bar's top, so the 52-high blanks end 20 above the
			// bar.
			btnblank.setPosition(blankLeft + i * (blankWidth + 10),
					rootLayer.getChildByTag(TAG_PIC_BOTTOM_BAR).getTop()
							- 20 - blankHeight);
			btnblank.setTextColor(0xFFFFFFFF);
			btnblank.colorNormal = Color.TRANSPARENT;
			btnblank.setTextSize(30);
			btnblank.setClickSfx("UI_BtnBlankClick");
			// Index i equals the answer character position, and check and onBtnOptionClick read
			// the blanks through getChildByIndex.
			btnblank.setIndex(i);
			blankLayer.addChild(btnblank);
		}
	}

	protected void initBtnHint() {
		CButton btnHint = new PropButton(Game.PROP_HINT) {
			@Override
			public void onClick() {
				onBtnHintClick();
			}
		};

		// The exclude button's bottom lines up with the displayer's bottom. The hint button sits
		// one button height plus 15 above it, and both are 10 from the screen's left edge.
		btnHint.setPosition(screenLeft + 10, rootLayer
				.getChildByTag(TAG_MEDIA_DISPLAYER).getBottom()
				- btnHint.getHeight() * 2 - 15);
		rootLayer.addChild(btnHint, 0, TAG_BTN_HINT);

	}

	protected void initBtnExclude() {
		CButton btnExclude = new PropButton(Game.PROP_EXCLUDE) {
			@Override
			public void onClick() {
				onBtnExcludeClick();
			}
		};
		btnExclude.setPosition(screenLeft + 10, rootLayer
				.getChildByTag(TAG_MEDIA_DISPLAYER).getBottom()
				- btnExclude.getHeight());
		rootLayer.addChild(btnExclude, 0, TAG_BTN_EXCLUDE);
	}

	public final String getAnswer() {
		return answer;
	}

	public final int getAnswerCount() {
		return answerCount;
	}

	public final int getSelectCount() {
		return selectCount;
	}

	public final void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}

	public final boolean isExcluded() {
		return excluded;
	}

	public final void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	/**
	 * Runs after every fill or clear. Only when every blank is filled does it compare each blank
	 * with the answer character at the same position. A full match calls onGameWin and a mismatch
	 * turns enabled blanks red, while any empty blank resets all blanks to white.
	 */
	public void check() {
		if (selectCount == answerCount) {
			boolean isCorrect = true;
			for (int i = 0; i < answerCount; i++) {
				CLabel lblAnswer = (CLabel) ((CLayer) rootLayer
						.getChildByTag(TAG_LAYER_BLANK)).getChildByIndex(i);
				if (!lblAnswer.getText().equals(
						answer.substring(i, i + 1))) {
					isCorrect = false;
					break;
				}
			}
			if (isCorrect)
				onGameWin();
			else {
				for (int i = 0; i < answerCount; i++) {
					CLabel lblAnswer = (CLabel) ((CLayer) rootLayer
							.getChildByTag(TAG_LAYER_BLANK))
							.getChildByIndex(i);
					// Only enabled blanks are turned red.
					if (lblAnswer.isEnabled())
						lblAnswer.setTextColor(0xFFFF0000);
				}
			}
		} else {
			for (int i = 0; i < answerCount; i++) {
				CLabel lblAnswer = (CLabel) ((CLayer) rootLayer
						.getChildByTag(TAG_LAYER_BLANK)).getChildByIndex(i);
				lblAnswer.setTextColor(0xFFFFFFFF);
			}
		}
	}

	private void onBtnHintClick() {
		Prop prop = Game.propManager.getProp(Game.PROP_HINT);
		// Uses the prop when it is available, otherwise offers to buy it.
		if (prop.canUse())
			prop.use(this);
		else
			prop.showBuyConfirmDialog(this, 0, true);
	}

	private void onBtnExcludeClick() {
		// Once wrong options are excluded, further taps only show a message and use up no prop.
		if (excluded) {
			new MsgDialog().setMessage("已经排除了所有错误答案！").addYesButton().show();
			return;
		} else {
			Prop prop = Game.propManager.getProp(Game.PROP_EXCLUDE);
			if (prop.canUse())
				prop.use(this);
			else
				prop.showBuyConfirmDialog(this, 0, true);
		}
	}

	private void onBtnOptionClick(CButton button) {
		// Taps are ignored while every blank is full.
		if (selectCount != answerCount) {
			for (int i = 0; i < answerCount; i++) {
				CLabel lblAnswer = (CLabel) ((CLayer) rootLayer
						.getChildByTag(TAG_LAYER_BLANK)).getChildByIndex(i);
				// The first empty blank from the left takes the character; for example, with
				// blanks "A", "", "C" the option goes to index 1.
				if (lblAnswer.getText().length() == 0) {
					lblAnswer.setText((String) button.getUserData());
					// The blank keeps a reference to its option button, so onBtnBlankClick can
					// make that button visible again.
					lblAnswer.setUserData(button);
					button.setVisible(false);
					selectCount++;
					break;
				}
			}
			check();
		}
	}

	private void onBtnBlankClick(CButton button) {
		// Empty blanks are ignored, so this path never lowers selectCount below zero.
		if (button.getText().length() != 0) {
			button.setText("");
			((CButton) button.getUserData()).setVisible(true);
			button.setUserData(null);
			selectCount--;
			check();
		}
	}

	/**
	 * Builds the 24 option characters. They are the answer, then characters from other answers in
	 * the same package, then distinct letters A to Z, and finally the result is shuffled.
	 */
	private char[] generateOption() {
		StringBuilder option = new StringBuilder(30);

		option.append(answer);
		// minOption is (1 - 0.25 * letters / answerCount) * 24, truncated. An answer of 4 Latin
		// letters gives 18, 2 letters out of 4 gives 21, and an answer with no Latin letters gives
		// 24, leaving no room for random letters.
		int minOption = (int) ((1 - 0.25f * getLetterCount(answer)
				/ answerCount) * 24);
		String randA;
		int i;
		while (option.length() < minOption) {
			// Retries until it gets a non-null random answer that does not already appear as a
			// substring of the options.
			do {
				randA = playingMedia.getPackage().getRandomAnswerCH();
			} while (randA == null || option.indexOf(randA) != -1);

			// drop characters already present; the index only advances when nothing was removed
			for (i = 0; i < randA.length();) {
				String t = randA.substring(i, i + 1);
				if (option.indexOf(t) != -1)
					randA = randA.replace(t, "");
				else
					i++;
			}

			// After duplicates are dropped, the rest is appended and then trimmed back to
			// minOption.
			option.append(randA);
			if (option.length() > minOption)
				option.delete(minOption, option.length());
		}

		char randC;
		// Tops the options up to 24 with uppercase letters that are not already present.
		while (option.length() < 24) {
			do {
				randC = (char) ('A' + CMath.GetRandomI(0, 25));
			} while (option.indexOf(Character.toString(randC)) != -1);

			option.append(randC);
			if (option.length() > 24)
				option.delete(24, option.length());
		}

		// Cuts to 24 characters in case the answer is longer, then swaps each position with a
		// randomly chosen one.
		char[] chars = option.toString().substring(0, 24).toCharArray();
		for (i = 0; i < chars.length; i++) {
			int idx = CMath.GetRandomI(0, chars.length - 1);
			char temp = chars[i];
			chars[i] = chars[idx];
			chars[idx] = temp;
		}
		return chars;
	}

	/**
	 * Counts only ASCII Latin letters, so other characters do not lower minOption.
	 */
	private int getLetterCount(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A prop button showing the prop's icon, its short name and an amount badge; when disabled,
	 * the icon turns grey.
	 */
	protected class PropButton extends CButton {
		protected static final String TAG_PIC_ICON = "tagPicIcon";

		protected Prop prop;

		public PropButton(int propId) {
			super(
					CDirector.assets
							.loadBitmap("png/View/Game/BtnPropNormal.png"),
					CDirector.assets
							.loadBitmap("png/View/Game/BtnPropSelected.png"));
			setDisableBmp(CDirector.assets
					.loadBitmap("png/View/Game/BtnPropDisabled.png"));
			prop = Game.propManager.getProp(propId);

			float w = 76, h = 52;
			CPic icon = new CPic(CDirector.assets.loadBitmap(prop.getIconPath()));
			// Fits the icon into 76 by 52 while keeping its aspect ratio by using the smaller
			// factor; for example, a 100 by 40 icon gets min(0.76, 1.3) = 0.76.
			float scale = w / icon.getWidth();
			float scale2 = h / icon.getHeight();
			if (scale < scale2)
				scale2 = scale;
			icon.setScale(scale2);
			// Centres the icon on the point 47 across and 29 down from the button's top-left
			// corner.
			icon.setPosition(getLeft() + 47 - icon.getWidth() / 2,
					getTop() + 29 - icon.getHeight() / 2);
			addChild(icon, 0, TAG_PIC_ICON);

			CLabel lblName = new CLabel(prop.getShortName(), 78, 25);
			lblName.setPosition(this, CObject.Pos.CENTER, CObject.Pos.BOTTOM);
			lblName.moveBy(0, -11);
			lblName.setTextSize(20);
			lblName.setTextColor(0XFFFFFFFF);
			addChild(lblName);

			// 添加数量标签
			CPic amountLeft = new CPic(
					CDirector.assets
							.loadBitmap("png/View/Game/AmountLeft.png"));
			CPic amountCenter = new CPic(
					CDirector.assets
							.loadBitmap("png/View/Game/AmountCenter.png"));
			CPic amountRight = new CPic(
					CDirector.assets
							.loadBitmap("png/View/Game/AmountRight.png"));
			// The badge is a left cap, a stretchable centre, a right cap and a count label.
			// setSize reads them by child positions 0 to 3, so they must be added in that order
			// before any resize.
			CPic amount = new CPic(0, 0) {
				
				@Override
				public void setSize(float width, float height) {
					CObject objLeft = getChildList().get(0);
					CObject objCenter = getChildList().get(1);
					CObject objRight = getChildList().get(2);
					CObject objLabel = getChildList().get(3);
					// The width never drops below the two caps plus 5.
					if (width < objLeft.getWidth() + objRight.getWidth() + 5)
						width = objLeft.getWidth() + objRight.getWidth() + 5;
					super.setSize(width, height);
					// Anchors the badge to the button's top-right corner, reaching 5 past the
					// right edge and sitting 10 above the top.
					setPosition(parent.getRight() - width + 5, parent.getTop() - 10);
					float widthCenter = width - objLeft.getWidth()
							- objRight.getWidth();
					objLeft.setPosition(this, CObject.Pos.LEFT,
							CObject.Pos.CENTER);
					objRight.setPosition(this, CObject.Pos.RIGHT,
							CObject.Pos.CENTER);
					

					// The centre piece fills the gap between the caps, made 0.8 wider than that
					// gap.
					objCenter.setSize(widthCenter + 0.8f , height);
					objCenter.setPosition(this, CObject.Pos.CENTER,
							CObject.Pos.CENTER);
					objLabel.setPosition(this, CObject.Pos.CENTER,
							CObject.Pos.CENTER);
				}
			};
			amount.addChild(amountLeft);
			amount.addChild(amountCenter);
			amount.addChild(amountRight);
			CBMFontLabel lblAmount = new CBMFontLabel("", 100, 20) {
				@Override
				protected void onRefreshData() {
					// The amount is re-read on each data refresh, but the badge is resized only
					// when the text changes, to length * 10 + 20; for example, "12" gives 40,
					// which setSize raises to the cap minimum if that is larger.
					String newCapton = prop.getAmount().getValue().toString();
					if (!text.equals(newCapton)) {
						setText(newCapton);
						parent.setSize(newCapton.length() * 10 + 20, parent.getHeight());
					}
				}
			};
			lblAmount
					.setBMFont(CDirector.assets.loadBMFont("png/BMFont/Numbers2"));
			lblAmount.setTextSize(18);
			lblAmount.setTextCenter(0.504f, 0.5f);
			lblAmount.setAutoRefreshData(true);
			amount.addChild(lblAmount);
			addChild(amount);
			// The first sizing must come after addChild(amount), because setSize positions the
			// badge against its parent.
			amount.setSize(amountLeft.getWidth() + amountCenter.getWidth()
					+ amountRight.getWidth(), amountCenter.getHeight());
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			super.setEnabled(isEnabled);
			// Keeps the icon's grey look in step with the enabled state.
			getChildByTag(TAG_PIC_ICON).setGray(!isEnabled);
		}
	}
}
