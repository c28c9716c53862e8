/*
 * Runs a callback once: with zero duration it starts and stops in its first step, and finishing
 * calls onCallBack with the stored argument.
 */
package com.telmera.libcgame.action.finite;

public abstract class CCallBack extends CFiniteAction
{
	protected Object arg = null;

	public CCallBack(Object arg)
	{
		super(0);
		this.arg = arg;
	}

	public CCallBack()
	{
		this(null);
	}

	@Override
	protected void onStart()
	{

	}

	@Override
	protected void update(float percent)
	{

	}

	@Override
	protected void onOver()
	{
		onCallBack(arg);
	}

	protected abstract void onCallBack(Object arg);
}
