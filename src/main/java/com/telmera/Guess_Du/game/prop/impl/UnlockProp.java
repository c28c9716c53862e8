/*
 * Unlock keys are spent against a MediaPackage's unlock requirement. canUse compares the held
 * amount with that requirement. use deducts the keys, reports analytics and then calls onUse,
 * which unlocks the package and notifies the SelectPkgView.
 */
package com.telmera.Guess_Du.game.prop.impl;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.media.MediaPackage;
import com.telmera.Guess_Du.game.prop.Prop;
import com.telmera.Guess_Du.game.view.SelectPkgView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.view.CView;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class UnlockProp extends Prop {

	public UnlockProp() {
		super(Game.PROP_UNLOCK, Game.PROP_UNLOCK_INIT_AMOUNT);
		setName("Unlock", "解锁钥匙", "解锁");
		setDescription("用来解锁新的主题包");
	}

	@Override
	public int getSellBaseAmount(int amountIndex) {
		// The sell tables are indexed directly, so the index must be within the bounds of the Game
		// arrays.
		return Game.PROP_UNLOCK_CELL_BASE_AMOUNT[amountIndex];
	}

	@Override
	public int getSellPromotion(int priceIndex) {
		return Game.PROP_UNLOCK_CELL_PROMOTION[priceIndex];
	}

	@Override
	public int[] getSellGift(int giftIndex) {
		return Game.PROP_UNLOCK_CELL_GIFT[giftIndex];
	}

	@Override
	public boolean canUse(Object... args) {
		MediaPackage pkg = (MediaPackage) args[0];
		// For example, holding 3 keys against a requirement of 5 gives false.
		return amount.getValue().intValue() >= pkg.getUnlockRequirement();
	}

	@Override
	public void use(CView view, Object... args) {
		MediaPackage pkg = (MediaPackage) args[0];
		int require = pkg.getUnlockRequirement();
		// The deduction is made without calling canUse, so callers check canUse first.
		amount.changeValue(-require);
		UMGameAgent.use(internalName, pkg.getUnlockRequirement(), 0);
		HashMap<String, String> umap = new HashMap<String, String>();
		umap.put("Prop", displayName);
		umap.put("Amount", Integer.toString(require));
		umap.put("__ct__", Integer.toString(require));
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_USE_PROP, umap);
		// onUse runs only after the keys are spent, and it needs view to be a SelectPkgView.
		onUse(view, args);
	}

	@Override
	public void onUse(CView view, Object... args) {
		MediaPackage pkg = (MediaPackage) args[0];
		unlock((SelectPkgView) view, pkg);
	}

	private void unlock(SelectPkgView view, MediaPackage pkg) {
		pkg.unlock();
		HashMap<String, String> umap = new HashMap<String, String>();
		// The package is reported as its index and description joined by a dot.
		umap.put("Package", pkg.getIndex() + "." + pkg.getDescription());
		UMGameAgent.onEvent(CDirector.activity, Game.UM_EVENT_UNLOCK_PACKAGE, umap);
		view.onUnlockPackage(pkg);
	}
}
