/*
 * Changes nothing and only takes up its duration; inside a sequence this holds back the next
 * action.
 */
package com.telmera.libcgame.action.finite;

public class CDelay extends CFiniteAction
{
	public CDelay(float duration)
	{
		super(duration);
	}

	@Override
	protected void onStart()
	{

	}

	@Override
	protected void update(float percent)
	{

	}
}
