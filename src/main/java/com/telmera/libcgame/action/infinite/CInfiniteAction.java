/*
 * Base for actions with no end of their own: the first step only starts them, each later step
 * passes the elapsed time to update, and only stop ends them.
 */
package com.telmera.libcgame.action.infinite;

import com.telmera.libcgame.action.CAction;

public abstract class CInfiniteAction extends CAction
{
	protected CInfiniteAction()
	{

	}

	@Override
	public void step(float elapsedTime)
	{
		switch (status)
		{
			case READY:
				// The elapsed time of the starting frame is not applied.
				start();
				break;
			case STARTED:
				_update(elapsedTime);
				break;
		}
	}

	private void _update(float elapsedTime)
	{
		// 设置了同步
		if (needSynchronize)
		{
			// 同步变量
			synchronized (object)
			{
				update(elapsedTime);
			}
		}
		else
		{
			update(elapsedTime);
		}
	}

	@Override
	public void start()
	{
		status = STARTED;
	}

	@Override
	public void stop()
	{
		if (status != STARTED)
		{
			return;
		}
		status = STOPED;
	}

	protected abstract void update(float elapsedTime);
}
