/*
 * Keeps every item in a SparseArray keyed by id. initAllProp constructs one of each of seven item
 * classes, and each constructor adds itself through registerProp, so the map is filled without
 * storing the new objects here.
 */
package com.telmera.Guess_Du.game.prop;

import android.util.SparseArray;

import com.telmera.Guess_Du.game.prop.impl.AttackProp;
import com.telmera.Guess_Du.game.prop.impl.ExcludeProp;
import com.telmera.Guess_Du.game.prop.impl.HintProp;
import com.telmera.Guess_Du.game.prop.impl.ShieldProp;
import com.telmera.Guess_Du.game.prop.impl.SkipProp;
import com.telmera.Guess_Du.game.prop.impl.TalkPorp;
import com.telmera.Guess_Du.game.prop.impl.UnlockProp;

/**
 * 道具管理器
 */
public class PropManager
{

	protected SparseArray<Prop> propMap = null;

	public PropManager()
	{
		propMap = new SparseArray<Prop>();
	}

	public void initAllProp()
	{
		new TalkPorp();
		new HintProp();
		new ExcludeProp();
		new SkipProp();
		new UnlockProp();
		new AttackProp();
		new ShieldProp();
	}

	public void registerProp( Prop prop )
	{
		// A second item with the same id replaces the first.
		propMap.put( prop.getId(), prop );
	}

	public Prop getProp( int id )
	{
		// Gives null for an id that was never registered.
		return propMap.get(id);
	}

	public int getTotalCount()
	{
		return propMap.size();
	}
}
