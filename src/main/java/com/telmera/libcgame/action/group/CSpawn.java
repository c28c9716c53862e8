/*
 * Runs all children at once, stepping each one every frame, and stops when all have stopped.
 */
package com.telmera.libcgame.action.group;

import com.telmera.libcgame.action.CAction;

public class CSpawn extends CGroupAction
{

	public CSpawn(CAction... actions)
	{
		super(actions);
	}

	@Override
	public void step(float elapsedTime)
	{
		switch (status)
		{
			case READY:
				start();
			case STARTED:
				boolean allStoped = true;
				for (int i = 0; i < actions.length; i++)
				{
					actions[i].step(elapsedTime);
					// Using &= still calls isStop on every child, and children that have already
					// stopped are still stepped.
					allStoped &= actions[i].isStop();
				}
				if (allStoped)
				{
					stop();
				}
				break;
		}
	}
}
