/*
 * Runs its children one after another, stepping only the current one until it stops.
 */
package com.telmera.libcgame.action.group;

import com.telmera.libcgame.action.CAction;

// 动作顺序执行
public class CSequence extends CGroupAction
{
	protected int nowAction = 0;

	public CSequence(CAction... actions)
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
				nowAction = 0;
			// READY falls through, so the first child is already stepped in the starting frame.
			case STARTED:
				actions[nowAction].step(elapsedTime);
				if (actions[nowAction].isStop())
				{
					nowAction++;
					if (nowAction == actions.length)
					{
						stop();
					}
				}
		}
	}
}
