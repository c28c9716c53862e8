/*
 * Removes the object from its parent: with zero duration this happens on the first step, when stop
 * calls onOver.
 */
package com.telmera.libcgame.action.finite;

public class CRemoveSelf extends CFiniteAction
{
	// 从父容器移除自己
	public CRemoveSelf()
	{
		super(0);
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
		object.removeFromParent();
	}
}
