/*
 * Builds the store screen: a dialog frame holding a fixed 3-column grid of prop buttons, plus an
 * optional pulsing first-purchase gift button. Tapping a prop pushes a BuyItemView and hides the
 * frame, and onResume shows it again when this view returns. showFirstPayDialog and
 * onFirstPaySuccess share the "FirstPayGift" config flag and the refusal counter with the rest of
 * the game. A successful first purchase clears the flag and removes the gift button from every
 * StoreView still on the view stack.
 */
package com.telmera.Guess_Du.game.view.store;

import android.graphics.Bitmap;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.GameIAP;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.action.finite.CScaleTo;
import com.telmera.libcgame.action.group.CSequence;
import com.telmera.libcgame.action.infinite.CRepeatForever;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.layer.CList;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class StoreView extends CView {
	public static final String TAG_DIALOG_FRAME = "tagDialogFrame";
	public static final String TAG_BTN_FIRST_PAY = "tagBtnFirstPay";

	/**
	 * One grid cell. A cell for an id with no prop becomes a disabled "coming soon" placeholder
	 * instead of a shortcut to the buy screen.
	 */
	private class PropItem extends CButton {
		private Prop prop = null;

		public PropItem(int propId) {
			super(CDirector.assets
					.loadBitmap("png/View/Store/Item/BtnToolNormal.png"),
					CDirector.assets
					        .loadBitmap("png/View/Store/Item/BtnToolSelected.png"));
			prop = Game.propManager.getProp(propId);
            // A null prop is the case every later branch in this constructor checks to pick
            // placeholder text, icon and label.
            if (prop == null) {
                setDisableBmp(CDirector.assets.loadBitmap("png/View/Store/Item/BtnToolDisabled.png"));
                setEnabled(false);
            }

			CLabel lblName = new CLabel(prop == null ? "???"
					: prop.getDisplayName(), 75, 20);
			lblName.setTextSize(18);
			lblName.setTextColor(0xffffffff);
			lblName.setPosition(this, Pos.CENTER, Pos.TOP);
			lblName.moveBy(0, 6);
			addChild(lblName);

			String iconPath = prop != null ? prop.getIconPath()
					: "png/View/Store/Item/ComingSoon.png";
			CPic icon = new CPic(CDirector.assets.loadBitmap(iconPath));
			icon.setPosition(getCenterX() - icon.getWidth() / 2, getTop() + 64
					- icon.getHeight() / 2);
			addChild(icon);

			// With a prop, a bitmap-font label redraws the owned amount through onRefreshData.
			// Without one, a static "coming soon" image label is used instead.
			CPic lblAmount = prop != null ? new CBMFontLabel("", 80, 20) {
				@Override
				protected void onRefreshData() {
					setText("×" + prop.getAmount().getValue());
				}
			} : new CLabel(CDirector.assets
					.loadBitmap("png/View/Store/Item/TxtComingSoon.png"));
			if (prop != null) {
				((CBMFontLabel) lblAmount).setBMFont(CDirector.assets
						.loadBMFont("png/BMFont/Numbers3"));
				((CBMFontLabel) lblAmount).setTextSize(18);
			}
			lblAmount.setPosition(this, Pos.CENTER, Pos.TOP);
			lblAmount.moveBy(0, 108);
			// Only a real prop has an amount to refresh, so auto-refresh is off for placeholders.
			lblAmount.setAutoRefreshData(prop != null);
			addChild(lblAmount);
		}

		@Override
		public void onClick() {
			// The frame is hidden while the buy view is on top; onResume makes it visible again
			// when this view is shown once more.
			CDirector.pushView(new BuyItemView(StoreView.this, prop, false));
			rootLayer.getChildByTag(TAG_DIALOG_FRAME).setVisible(false);
		}
	}

	protected CView enterView = null;

	public StoreView(CView enterView) {
		this.enterView = enterView;
	}

	public final CView getEnterView() {
		return enterView;
	}

	@Override
	protected void onCreate() {
		// Without an owner, the store draws its own full-screen background. With one, a
		// translucent black layer dims the owner view beneath it.
		if (owner == null) {
			CPic back = new CPic(CDirector.assets
					.loadBitmap("png/View/Common/Background.jpg"));
			back.setPosition(screenLeft, screenTop);
			rootLayer.addChild(back);

			CPic back2 = new CPic(CDirector.assets
					.loadBitmap("png/View/Common/Background2.png"));
			back2.setPosition(this, Pos.CENTER, Pos.BOTTOM);
			rootLayer.addChild(back2);
		} else {
			CLayer layer = new CLayer(this);
			layer.setColor(0xaf000000);
			rootLayer.addChild(layer);
		}

		Bitmap bmpPropItem = CDirector.assets
				.loadBitmap("png/View/Store/Item/BtnToolNormal.png");
		DialogFrame dialog = new DialogFrame(this);
		dialog.addBackButton();
		dialog.addTitle(CDirector.assets
				.loadBitmap("png/View/Store/Item/TxtTitle.png"));
		// Three rows of items plus 40px of padding, matching the three-per-row grid below.
		dialog.setContentHeight(bmpPropItem.getHeight() * 3 + 40);
		dialog.setPosition(this, Pos.CENTER, Pos.CENTER);
		rootLayer.addChild(dialog, 0, TAG_DIALOG_FRAME);

		CList list = new CList(this, dialog.getContentBg().getWidth(), dialog
				.getContentBg().getHeight());
		list.setPosition(dialog.getContentBg(), Pos.CENTER, Pos.BOTTOM);
		list.setColumeItems(3);
		list.setItemSize(bmpPropItem.getWidth(), bmpPropItem.getHeight());
		// The leftover width is split into four equal horizontal gaps around three columns. For
		// example, a 300px list with 80px items gives (300 - 240) / 4 = 15.
		list.setItemMargin((list.getWidth() - list.getItemSizeW() * 3) / 4, 10);
		list.setScrollEnabled(false);
		dialog.getContentBg().addChild(list);

		// Ids start at 1 and run three past the prop count. For example, a count of 6 gives ids 1
		// through 9, which fills three rows; cells whose id has no prop become placeholders.
		for (int i = 1; i <= Game.propManager.getTotalCount() + 3; i++) {
			PropItem item = new PropItem(i);
			list.addChild(item);
		}

        //首充大礼包
        if (CDirector.config.getBoolean("FirstPayGift", true)) {
            // Shown only while the config flag is still true, and the flag defaults to true on
            // first run.
            CButton btnFirstPay = new CButton(
                    CDirector.assets.loadBitmap("png/View/Store/FirstPayGift.png"),
                    null) {
                @Override
                public void onClick() {
                    showFirstPayDialog(true);
                }
            };
            btnFirstPay.setPosition(dialog, Pos.RIGHT, Pos.TOP_OUT);
            btnFirstPay.downScale = 1.1f;
            btnFirstPay.moveBy(5, -20);
            // The tag lets onFirstPaySuccess find and remove this button later.
            dialog.addChild(btnFirstPay, 1, TAG_BTN_FIRST_PAY);
            // The button pulses continuously between 1.0x and 1.1x scale, 0.4 seconds each way.
            btnFirstPay.postAction(new CRepeatForever(new CSequence(
                    new CScaleTo(0.4f, 1.1f), new CScaleTo(0.4f, 1.0f))));
        }
	}

	@Override
	protected void onResume() {
		// Restores the frame that a PropItem click hid before pushing the buy view.
		rootLayer.getChildByTag(TAG_DIALOG_FRAME).setVisible(true);
	}

	@Override
	protected void onBackKeyPressed() {
		CDirector.popView();
	}

    /**
     * A forced call (the button) always shows the dialog while the gift is on offer. An unforced
     * call shows it only while RefuseFirstPay is below FIRST_PAY_NOTIFY_COUNT.
     */
    public static void showFirstPayDialog(boolean forced) {
        // Once the gift has been bought, neither kind of call shows the dialog.
        if (!CDirector.config.getBoolean("FirstPayGift", true))
            return;

        //隐式首充对话框只显示5次
        if (forced || CDirector.config.getInt(Game.KEY_REFUSE_FIRST_PAY, 0) < Game.FIRST_PAY_NOTIFY_COUNT) {
            FirstPayDialog confirm = new FirstPayDialog(Game.FIRST_PAY_GIFT);
            confirm.setOnYesClick(new CMsgDialog.IDialogBtnClick() {
                @Override
                public void onClick() {
                    // Pay index 0 is the first-purchase price, and reportFirtPayEvent reads the
                    // same index from IAP_YUAN.
                    GameIAP.startIAP(0, new GameIAP.IapSuccess() {
                        @Override
                        public void onIapSuccess(int payIndex) {
                            reportFirtPayEvent();
                            onFirstPaySuccess();
                        }
                    });
                }
            });
            if (!forced) {
                // The counter goes up each time an unforced dialog is shown, whatever the player
                // then chooses. For example, with a limit of 5 and a stored 4, the dialog shows, 5
                // is stored, and the next unforced call does nothing.
                int refuseTimes = CDirector.config.getInt(Game.KEY_REFUSE_FIRST_PAY, 0) + 1;
                CDirector.config.putInt(Game.KEY_REFUSE_FIRST_PAY, refuseTimes);
            }
            confirm.show();
        }
    }

    protected static void reportFirtPayEvent() {
        HashMap<String, String> kv = new HashMap<String, String>();
        // Both "Money" and "__ct__" carry the yuan amount at pay index 0, and the event is sent to
        // Umeng game analytics.
        kv.put("Money", Integer.toString(Game.IAP_YUAN[0]));
        kv.put("__ct__", Integer.toString(Game.IAP_YUAN[0]));
        kv.put("Way", "首充大礼包");
        UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_IAP_BUY_PROP, kv);
    }

    protected static void onFirstPaySuccess() {
        // Clearing the flag first stops later onCreate and showFirstPayDialog calls from offering
        // the gift again.
        CDirector.config.putBoolean("FirstPayGift", false);
        new PropRewardDialog(Game.FIRST_PAY_GIFT).show();
        // Store views already on the stack have finished onCreate and still hold the button. Each
        // one is found through its dialog frame and has the button removed by tag.
        for (CView view : CDirector.getViewStack()) {
            if (view instanceof StoreView)
                view.rootLayer.getChildByTag(StoreView.TAG_DIALOG_FRAME).removeChildByTag(
                        StoreView.TAG_BTN_FIRST_PAY);
        }
    }
}
