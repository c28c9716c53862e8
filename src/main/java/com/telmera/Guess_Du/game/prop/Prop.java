/*
 * Abstract base for the game's items. Each subclass constructor passes an id and a default count,
 * and this constructor wraps the count in a CDataInt stored under a key built from the id. It then
 * registers the instance with Game.propManager, so creating an object is what makes it reachable
 * by id. Subclasses set names and a description, supply per-shop-cell sale tables, and implement
 * use and onUse, while buying goes through BuyItemView.
 */
package com.telmera.Guess_Du.game.prop;

import com.telmera.Guess_Du.game.Game;
import com.telmera.Guess_Du.game.view.store.BuyItemView;
import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.protection.CDataInt;
import com.telmera.libcgame.ui.view.CView;

/**
 * 道具基类
 */
public abstract class Prop
{
	protected String internalName = "";
	protected String displayName = "";
	protected String shortName = "";
	protected String description = "";
	protected boolean usedOnline = false;
	protected int id;
	protected CDataInt amount;

	public Prop(int id, int defAmount)
	{
		// The id is assigned before registration because the manager keys its map on getId(); the
		// names are still empty strings at that point, and Game.propManager must already exist.
		this.id = id;
		this.amount = new CDataInt(String.format(Game.KEY_PROP_AMOUNT, id), defAmount);
		Game.propManager.registerProp( this );
	}

	protected final void setName(String internalName, String displayName, String shortName)
	{
		this.internalName = internalName;
		this.displayName = displayName;
		this.shortName = shortName;
	}

	protected final void setDescription(String description)
	{
		this.description = description;
	}

	public final boolean isUsedOnline()
	{
		return this.usedOnline;
	}

	public final int getId()
	{
		return this.id;
	}

	public final CDataInt getAmount()
	{
		return this.amount;
	}

	public final String getInternalName()
	{
		return this.internalName;
	}

	public final String getDisplayName()
	{
		return this.displayName;
	}

	public final String getShortName()
	{
		return this.shortName;
	}

	public final String getDescription()
	{
		return this.description;
	}

	public final String getIconPath()
	{
		// For example an internalName of "Hint" gives png/Prop/Hint.png.
		return "png/Prop/" + this.getInternalName() + ".png";
	}

	public final int getSellTotalAmount( int cell )
	{
		// Quantity granted for one shop cell, e.g. a base of 5 plus a promotion of 2 gives 7.
		return this.getSellBaseAmount(cell) + this.getSellPromotion(cell);
	}

	public int getSellPrice( int cell )
	{
		// The same cell index picks the price here and the quantities in the subclasses' tables,
		// so it must be within every one of those arrays.
		return Game.IAP_YUAN[cell];
	}

	public boolean canUse( Object...args )
	{
		// The default ignores its arguments and allows use while at least one is held.
		return this.amount.getValue() > 0;
	}

	public abstract int getSellBaseAmount(int cell);
	public abstract int getSellPromotion(int cell);
	public abstract int[] getSellGift(int cell);

	public void showBuyDialog( CView parent, boolean instantlyUse, Object...arguments )
	{
		CDirector.pushViewWithoutPause(new BuyItemView( parent, this, instantlyUse, arguments ));
	}

	public void showBuyConfirmDialog( CView parent, int cell, boolean instantlyUse, Object...arguments )
	{
		BuyItemView.onBtnBuyClick( parent, this, cell, instantlyUse, arguments );
	}

	public abstract void use(CView parent, Object...arguments);
	public abstract void onUse(CView parent, Object...arguments);
}
