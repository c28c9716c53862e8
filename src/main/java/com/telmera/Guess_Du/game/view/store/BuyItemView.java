/*
 * Builds a dialog that offers three paid purchase options for one Prop and, after a confirmed
 * in-app payment, grants the items and may use the prop at once. onCreate lays out the frame, one
 * BuyItem per option index and a live owned-amount label. Each BuyItem's button calls the static
 * onBtnBuyClick, which chains a PayConfirmDialog, GameIAP.startIAP, then reportBuyEvent and
 * onBuySuccess. The same option index picks the sell data, the IAP product and the Game.IAP_YUAN
 * price entry. Whether the view was opened from StoreView changes the dimmed background, the
 * fade-in, the analytics "Way" value and whether this view is popped after paying.
 */
package com.telmera.Guess_Du.game.view.store;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.text.Layout.Alignment;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.GameIAP;
import com.telmera.Guess_Du.game.common.DialogFrame;
import com.telmera.Guess_Du.game.common.PropRewardDialog;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.gameview.EventGameView;
import com.telmera.Guess_Du.game.view.gameview.PkGameView;
import com.telmera.Guess_Du.game.view.gameview.SingleGameView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.ui.CObject.Pos;
import com.telmera.libcgame.ui.layer.CLayer;
import com.telmera.libcgame.ui.view.CMsgDialog;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CBMFontLabel;
import com.telmera.libcgame.ui.widget.CButton;
import com.telmera.libcgame.ui.widget.CLabel;
import com.telmera.libcgame.ui.widget.CPic;
import com.umeng.analytics.game.UMGameAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

public class BuyItemView extends CView {
	/**
	 * Prop whose sell options, icon and description fill every row; also the prop granted and
	 * possibly used after payment.
	 */
	private Prop prop;
	/**
	 * When true, a successful purchase uses the prop right away with useArgs instead of showing
	 * the reward dialog.
	 */
	private boolean autoUse;
	/**
	 * Passed unchanged to prop.canUse and prop.use after a successful purchase.
	 */
	private Object[] useArgs;

	public BuyItemView(CView owner, Prop prop, boolean autoUse,
			Object... useArgs) {
		super(owner);
		this.prop = prop;
		this.autoUse = autoUse;
		this.useArgs = useArgs;
	}

	protected void onCreate() {
		Bitmap bmpItemBg = CDirector.assets
				.loadBitmap("png/View/Store/Buy/ItemBg.png");
		Bitmap bmpDesc = CDirector.assets
				.loadBitmap("png/View/Store/Buy/CoinBg.png");
		float margin = 20.0f;
		int count = 3;

		// 背景
		if (!(owner instanceof StoreView)) {
			CLayer layer = new CLayer(this);
			layer.setColor(0xaf000000);
			rootLayer.addChild(layer);
		}

		// 对话框框架
		DialogFrame frame = new DialogFrame(this);
		frame.addBackButton();
		frame.addTitle("兑换【" + prop.getDisplayName() + "】道具").setTextSize(26);
		// Content height fits three rows plus the description bar: with a 100px row bitmap and a
		// 40px description bitmap, (100 + 20) * 3 + 5 + 40 = 405.
		frame.setContentSize(bmpItemBg.getWidth(), (bmpItemBg.getHeight()
				+ margin)
				* count + 5 + bmpDesc.getHeight());
		frame.setPosition(this, Pos.CENTER, Pos.CENTER);
		rootLayer.addChild(frame);

		// 列出3个兑换项
		for (int i = 0; i < count; i++) {
			BuyItem item = new BuyItem(i);
			item.setPosition(frame.getContentBg(), Pos.CENTER, Pos.TOP);
			// Rows are stacked from the content top: with 100px rows, row 0 sits 20px down, row 1
			// 140px and row 2 260px.
			item.moveBy(0,
					margin * 1 + i * (item.getHeight() + margin));
			rootLayer.addChild(item);
		}
		
		// 描述文字
		CLabel lblDesc = new CLabel(bmpDesc);
		// One pixel wider than the frame so the bar's edges meet the frame's sides.
		lblDesc.setSize(frame.getWidth() + 1, lblDesc.getHeight());
		lblDesc.setSidePadding(3);
		lblDesc.setText(prop.getDisplayName() + "："
				+ prop.getDescription());
		lblDesc.setTextSize(22);
		lblDesc.setTextColor(0xFF558A26);
		lblDesc.setPosition(frame.getContentBg(), Pos.CENTER, Pos.BOTTOM);
		rootLayer.addChild(lblDesc);
		
		CPic picAmount = new CPic(
				CDirector.assets.loadBitmap("png/View/Store/Buy/Amount.png"));
		picAmount.setPosition(frame.getBottomBg(), Pos.CENTER, Pos.CENTER);
		frame.getBottomBg().addChild(picAmount);
		
		// Starts empty; auto refresh calls onRefreshData so the shown count follows the prop's
		// current amount, including after a purchase.
		CLabel lblAmount = new CLabel("", 110, 25) {
			@Override
			protected void onRefreshData() {
				setText(prop.getAmount().getValue().toString());
			}
		};
		lblAmount.setTextSize(20);
		lblAmount.setTextColor(Color.WHITE);
		lblAmount.setPosition(picAmount, Pos.LEFT, Pos.CENTER);
		lblAmount.moveBy(100, 0);
		lblAmount.setAutoRefreshData(true);
		picAmount.addChild(lblAmount);

		// 进入特效
		if (!(owner instanceof StoreView)) {
			rootLayer.setAlpha(100);
			rootLayer.postAction(new CFadeTo(0.2f, 255));
		}
	}

	// 点击返回键，回到之前的页面
	protected void onBackKeyPressed() {
		CDirector.popView();
	}

	// 一个兑换项，包括该兑换项的详细信息，及兑换按钮
	private class BuyItem extends CPic {

		public BuyItem(final int index) {
			super(CDirector.assets
					.loadBitmap("png/View/Store/Buy/ItemBg.png"));

			int baseAmount = prop.getSellBaseAmount(index);
			int promotion = prop.getSellPromotion(index);

			// 购买信息背景
			Bitmap bitmap;
			bitmap = CDirector.assets.loadBitmap("png/View/Store/Buy/Info.png");
			CPic picInfo = new CPic(bitmap);
			picInfo.setSize(picInfo.getWidth() * 0.8f, picInfo.getHeight());
			picInfo.setPosition(this, Pos.LEFT, Pos.TOP);
			picInfo.moveBy(-4, -15);
			addChild(picInfo, 1);

			// 赠送文字
			if (promotion > 0) {
				bitmap = CDirector.assets
						.loadBitmap("png/View/Store/Buy/TxtPresent.png");
				CPic txtPresent = new CPic(bitmap);
				txtPresent.setPosition(picInfo, Pos.LEFT, Pos.CENTER);
				txtPresent.moveBy(8, -3);
				picInfo.addChild(txtPresent);

				// 赠送数字
				String numPresent = Integer.toString(promotion);
				CBMFontLabel lblAmount = new CBMFontLabel(numPresent, 200, 30);
				lblAmount.setBMFont(CDirector.assets
						.loadBMFont("png/BMFont/Numbers5"));
				lblAmount.setTextAlignX(Layout.Alignment.ALIGN_NORMAL);
				lblAmount.setTextSize(20);
				lblAmount.autoSetSize();
				lblAmount.setPosition(txtPresent, Pos.RIGHT_OUT, Pos.CENTER);
				picInfo.addChild(lblAmount);
				// 个
				CLabel lblUnit = new CLabel("个", 30, 25);
				lblUnit.setPosition(lblAmount, Pos.RIGHT_OUT, Pos.CENTER);
				lblUnit.moveBy(2, -1);
				lblUnit.setTextAlignX(Alignment.ALIGN_NORMAL);
				lblUnit.setTextAlignY(Alignment.ALIGN_OPPOSITE);
				lblUnit.setTextColor(Color.WHITE);
				lblUnit.setTextSize(20);
				picInfo.addChild(lblUnit);
				lblAmount.moveBy(0, -1);
			} else {
				CLabel lblInfo = new CLabel("原价购买", 123, 25);
				lblInfo.setPosition(picInfo, Pos.LEFT, Pos.TOP);
				lblInfo.moveBy(8, 3);
				lblInfo.setTextAlignX(Alignment.ALIGN_NORMAL);
				lblInfo.setTextColor(Color.WHITE);
				picInfo.addChild(lblInfo);
			}

			// 道具图标
			bitmap = CDirector.assets.loadBitmap(prop.getIconPath());
			CPic pic = new CPic(bitmap);
			// Centres the icon at (58.5, 47.5) from the row's top-left corner, whatever the icon's
			// size.
			pic.setPosition(getLeft() + 58.5f - pic.getWidth() / 2, getTop()
					+ 47.5f - pic.getHeight() / 2);
			addChild(pic);

			// 合计
			bitmap = CDirector.assets
					.loadBitmap("png/View/Store/Buy/TxtTotal.png");
			CPic txtTotal = new CPic(bitmap);
			txtTotal.setPosition(pic.getRight() + 5, getTop() + 30);
			addChild(txtTotal);

			// 合计数字
			String numTotal = Integer.toString(baseAmount + promotion);
			CBMFontLabel lblAmount = new CBMFontLabel(numTotal, 50, 30);
			lblAmount.setBMFont(CDirector.assets
					.loadBMFont("png/BMFont/Numbers6"));
			lblAmount.setTextSize(30);
			lblAmount.setPosition(txtTotal, Pos.RIGHT_OUT, Pos.BOTTOM);
			addChild(lblAmount);
			// 个
			CLabel lblUnit = new CLabel("个", 30, 25);
			lblUnit.setPosition(lblAmount, Pos.RIGHT_OUT, Pos.BOTTOM);
			lblUnit.setTextAlignX(Alignment.ALIGN_NORMAL);
			lblUnit.setTextAlignY(Alignment.ALIGN_OPPOSITE);
			lblUnit.setTextColor(Color.WHITE);
			lblUnit.setTextSize(20);
			picInfo.addChild(lblUnit);

			// 原价
			String numCharge = "×" + baseAmount;
			CBMFontLabel lblBaseAmount = new CBMFontLabel(numCharge, 40, 15);
			lblBaseAmount.setBMFont(CDirector.assets
					.loadBMFont("png/BMFont/Numbers2"));
			lblBaseAmount.setPosition(txtTotal, Pos.LEFT, Pos.BOTTOM_OUT);
			lblBaseAmount.moveBy(0, 10);
			lblBaseAmount.setTextSize(18);
			lblBaseAmount.setTextAlignX(Alignment.ALIGN_NORMAL);
			addChild(lblBaseAmount);

			// 赠送
			bitmap = CDirector.assets
					.loadBitmap("png/View/Store/Buy/TxtGive.png");
			CPic txtGive = new CPic(bitmap);
			txtGive.setPosition(lblBaseAmount, Pos.RIGHT_OUT, Pos.BOTTOM);
			addChild(txtGive);

			// 赠送比例
			float giveRate = (float) promotion / baseAmount;
			String txtRate = new DecimalFormat("0%").format(giveRate);
			CBMFontLabel lblRate = new CBMFontLabel(txtRate, 50, 15);
			lblRate.setBMFont(CDirector.assets
					.loadBMFont("png/BMFont/Numbers5"));
			lblRate.setPosition(txtGive, Pos.RIGHT_OUT, Pos.BOTTOM);
			lblRate.setTextSize(18);
			lblRate.setTextAlignX(Alignment.ALIGN_NORMAL);
			addChild(lblRate);
			txtGive.moveBy(0, 2);

			// 价格
			String chargeTxt = prop.getSellPrice(index) + " 元";
			final CBMFontLabel lblCharge = new CBMFontLabel(chargeTxt, 100, 43);
			lblCharge.setBMFont(CDirector.assets
					.loadBMFont("png/BMFont/Numbers2"));
			lblCharge.setPosition(this, Pos.LEFT, Pos.TOP);
			lblCharge.moveBy(270, 45);
			lblCharge.setTextSize(30);
			lblCharge.setTextAlignX(Alignment.ALIGN_NORMAL);
			addChild(lblCharge);

			// 兑换按钮
			Bitmap bmpBtnNor = CDirector.assets
					.loadBitmap("png/View/Store/Buy/BtnExchangeNormal.png");
			Bitmap bmpBtnSel = CDirector.assets
					.loadBitmap("png/View/Store/Buy/BtnExchangeSelected.png");
			CButton btnExchange = new CButton(bmpBtnNor, bmpBtnSel) {
				// The index is read back from the button, so the click buys the row it was built
				// for; the owner, not this dialog, is passed on and decides how onBuySuccess
				// behaves.
				public void onClick() {
					onBtnBuyClick(BuyItemView.this.owner, prop, getIndex(), autoUse, useArgs);
				}
			};
			btnExchange.setIndex(index);
			btnExchange.setPosition(this, Pos.RIGHT, Pos.CENTER);
			btnExchange.moveBy(-3, 6);
			addChild(btnExchange);

			// 有赠品时显示礼物标识
			int[] giftList = prop.getSellGift(index);
			// A gift badge appears only when this option carries extra gift entries.
			if (giftList.length > 0) {
				Bitmap bmpGift = CDirector.assets
						.loadBitmap("png/View/Store/Buy/Gift.png");
				CPic picGift = new CPic(bmpGift);
				picGift.setPosition(btnExchange, Pos.RIGHT, Pos.TOP_OUT);
				picGift.moveBy(0, 15);
				addChild(picGift);
			}
		}
	}

	/**
	 * Shows a confirm dialog; only its yes button starts payment, and only a successful IAP
	 * callback reports and grants anything, so cancelling or a failed payment changes nothing.
	 */
	public static void onBtnBuyClick(final CView ownerView, final Prop prop,
			final int index, final boolean autoUse, final Object... useArgs) {
		new PayConfirmDialog(prop, index).setOnYesClick(new CMsgDialog.IDialogBtnClick() {
			@Override
			public void onClick() {
				GameIAP.startIAP(index, new GameIAP.IapSuccess() {
					@Override
					public void onIapSuccess(int index) {
						reportBuyEvent(ownerView, prop, index);
						onBuySuccess(ownerView, prop, index, autoUse, useArgs);
					}
				});
			}
		}).show();
	}

	/**
	 * Sends a buy record and a custom event carrying prop name, total amount and price from
	 * Game.IAP_YUAN[index], plus a "Way" tag for where the purchase was made.
	 */
	protected static void reportBuyEvent(CView ownerView, Prop prop, int index) {
		int amount = prop.getSellTotalAmount(index);
		UMGameAgent.buy(prop.getInternalName(), amount, 0);
		HashMap<String, String> eventInfo = new HashMap<String, String>();
		eventInfo.put("Prop", prop.getDisplayName());
		eventInfo.put("Amount", Integer.toString(amount));
		eventInfo.put("Money", Integer.toString(Game.IAP_YUAN[index]));
		eventInfo.put("__ct__", Integer.toString(Game.IAP_YUAN[index]));

		CView view = ownerView;
		// For StoreView, the view that opened the store is classified; a null enter view means the
		// store came from the main menu.
		if (view instanceof StoreView) {
			view = ((StoreView) view).getEnterView();
			if (view == null) {
				eventInfo.put("Way", "主菜单商店");
			}
		}
		// Game mode is taken from the view type; other view types leave it empty, and the " 商店"
		// suffix marks purchases made through the store. An owner that is neither a StoreView nor
		// set adds no "Way" key.
		if (view != null) {
			String strWay = "";
			if (view instanceof PkGameView) {
				strWay = "PK模式";
			} else if (view instanceof EventGameView) {
				strWay = "活动模式";
			} else if (view instanceof SingleGameView) {
				strWay = "单机模式";
			}
			if (ownerView instanceof StoreView) {
				strWay += " 商店";
			}
			eventInfo.put("Way", strWay);
		}
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_IAP_BUY_PROP, eventInfo);
	}

	protected static void onBuySuccess(CView ownerView, Prop prop, int index,
			boolean autoUse, Object... useArgs) {

		// 支付成功之后，弹出奖励界面
		int[] giftList = prop.getSellGift(index);
		// Reward list starts with the prop id and the total bought, then the option's gift entries
		// copied as they are: gifts {5, 2} give {id, total, 5, 2}.
		int[] getList = new int[giftList.length + 2];
		getList[0] = prop.getId();
		getList[1] = prop.getSellTotalAmount(index);
		for (int i = 0; i < giftList.length; i++) {
			getList[i + 2] = giftList[i];
		}

		// 如果在商店界面，则直接使用道具或显示奖励
		if (ownerView instanceof StoreView) {
			if (autoUse) {
				PropRewardDialog.receiveProp(getList);
				if (prop.canUse(useArgs)) {
					prop.use(ownerView, useArgs);
				}
			} else {
				new PropRewardDialog(getList).show();
			}
		}
		// 如果在别的界面（比如游戏界面），则需要返回到游戏界面，使用道具或显示奖励
		else {
			// Pops this dialog only if it is on top, so the prop is then used or shown over the
			// owner view, such as a game view.
			if (CDirector.getTopView() instanceof BuyItemView) {
				CDirector.popView();
			}
			if (autoUse) {
				PropRewardDialog.receiveProp(getList);
				if (prop.canUse(useArgs)) {
					prop.use(ownerView, useArgs);
				}
			} else {
				new PropRewardDialog(getList).show();
			}
		}
	}
}
