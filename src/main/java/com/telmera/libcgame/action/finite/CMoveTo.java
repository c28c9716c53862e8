/*
 * Moves the object in a straight line from its position at start to destX, destY.
 */
package com.telmera.libcgame.action.finite;

import com.telmera.libcgame.util.CMath;

public class CMoveTo extends CFiniteAction
{
	protected float origX, origY;
	protected float speed = 0;
	// 目标坐标
	protected float destX;
	protected float destY;

	public CMoveTo(float duration, float destX, float destY)
	{
		super(duration);
		this.destX = destX;
		this.destY = destY;
	}

	public CMoveTo setDurationBySpeed(float speed)
	{
		this.speed = speed;
		return this;
	}

	protected final void calcDurationBySpeed()
	{
		setDuration(CMath.GetDistance(origX, origY, destX, destY) / speed);
	}

	@Override
	protected void onStart()
	{
		origX = object.getLeft();
		origY = object.getTop();
		// When a speed is set, the duration is replaced at start by distance over speed: 300 units
		// at speed 150 gives 2, stored as 2000.
		if (speed > 0)
		{
			calcDurationBySpeed();
		}
	}

	@Override
	public void update(float per)
	{
		object.setPosition(origX + (destX - origX) * per, origY + (destY - origY) * per);
	}
}
