/*
 * Base for timed actions: the first step starts the action, and each later step adds elapsed time
 * to a timer and passes timer/duration, from 0 to 1, to update until the timer reaches the
 * duration. stop always gives one final update, then calls onOver if time ran out or onCancel if
 * not.
 */
package com.telmera.libcgame.action.finite;

import com.telmera.libcgame.action.CAction;

public abstract class CFiniteAction extends CAction
{
	// 动作的长度
	protected float duration;
	// 计时器
	protected float timer = 0;

	protected CFiniteAction(float duration)
	{
		this.setDuration(duration);
	}

	// 获取当前进度，值为0~1，0表时间刚开始，1表时间结束
	public final float getPercent()
	{
		return this.duration == 0 ? 1 : this.timer / this.duration;
	}

	public void setDuration(float duration)
	{
		// Stored times 1000, so elapsedTime is in thousandths of this unit: 0.5 becomes 500.
		this.duration = duration * 1000.0f;
	}

	public float getDuration()
	{
		return duration / 1000.0f;
	}

	@Override
	public void step(float elapsedTime)
	{
		switch (status)
		{
			case READY:
				start();
				// 如果动作时长为0，直接停止当前动作
				if (duration == 0)
				{
					stop();
				}
				break;
			case STARTED:
				// 累计时间
				timer += elapsedTime;
				if (isOver())
				{
					// Clamp so the last update gets exactly 1: with 500 and steps of 200, update
					// sees 0.4, then 0.8, then 1.
					timer = this.duration;
					stop();
				}
				else
				{
					_update();
				}
				break;
		}
	}

	private void _update()
	{
		// 设置了同步
		if (needSynchronize)
		{
			// 同步变量
			synchronized (object)
			{
				update(getPercent());
			}
		}
		else
		{
			update(getPercent());
		}
	}

	@Override
	public void start()
	{
		if (status != READY)
		{
			return;
		}
		timer = 0;
		status = STARTED;
		onStart();
		_update();
	}

	@Override
	public void stop()
	{
		// Stopped before it started, as a group's later step: it only ends, with no update and
		// no onOver or onCancel.
		if (status == READY)
		{
			status = STOPED;
			return;
		}
		status = STOPED;
		_update();
		if (isOver())
		{
			onOver();
		}
		else
		{
			onCancel();
		}
	}

	protected boolean isOver()
	{
		return timer >= duration;
	}

	protected void onOver()
	{
	}

	protected void onCancel()
	{
	}

	protected abstract void onStart();

	protected abstract void update(float percent);
}
