/*
 * Base for actions that run child actions on one object: setObject hands the object to every
 * child, start resets every child, and stop ends each child that has not yet stopped. Subclasses
 * decide in step how the children are stepped.
 */
package com.telmera.libcgame.action.group;

import com.telmera.libcgame.action.CAction;
import com.telmera.libcgame.ui.CObject;

// 组合动作
public abstract class CGroupAction extends CAction
{
	// 动作
	protected CAction[] actions;

	// 必须设置最少一个动作
	protected CGroupAction(CAction... actions)
	{
		this.actions = actions;
	}

	// 重载方法，顺便把子动作的对象一并设置好
	@Override
	public void setObject(CObject o)
	{
		super.setObject(o);
		for (int i = 0; i < actions.length; i++)
		{
			actions[i].setObject(o);
		}
	}

	// 开始当前动作，状态变为运行中，并重置所有子动作
	@Override
	public void start()
	{
		this.status = STARTED;
		for (int i = 0; i < actions.length; i++)
		{
			actions[i].reset();
		}
	}

	// 终止当前动作
	@Override
	public void stop()
	{
		// 如果不属于正在使用的状态，返回
		if (this.status != STARTED)
		{
			return;
		}
		this.status = STOPED;
		for (int i = 0; i < actions.length; i++)
		{
			if (!actions[i].isStop())
			{
				actions[i].stop();
			}
		}
	}
}
