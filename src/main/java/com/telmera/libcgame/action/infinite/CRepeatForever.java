/*
 * Wraps one action and, each time the action stops after a step, resets it before the next step so
 * it runs again. start, stop and setObject are passed straight to the wrapped action.
 */
package com.telmera.libcgame.action.infinite;

import com.telmera.libcgame.action.CAction;
import com.telmera.libcgame.ui.CObject;

// 永久重复动作
public class CRepeatForever extends CAction
{
	CAction action;

	public CRepeatForever(CAction action)
	{
		this.action = action;
	}

	@Override
	public void setObject(CObject o)
	{
		super.setObject(o);
		action.setObject(o);
	}

	@Override
	public void step(float elapsedTime)
	{
		action.step(elapsedTime);
		if (action.isStop())
		{
			action.reset();
		}
	}

	@Override
	public void start()
	{
		action.start();
	}

	@Override
	public void stop()
	{
		action.stop();
	}

}
