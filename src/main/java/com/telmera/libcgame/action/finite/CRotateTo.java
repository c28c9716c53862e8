/*
 * Turns the object linearly from its angle at start to destDegree about centerX, centerY, which
 * are passed unchanged to setRotate.
 */
package com.telmera.libcgame.action.finite;

public class CRotateTo extends CFiniteAction
{
	protected float origDegree;
	protected float destDegree;
	protected float centerX, centerY;

	public CRotateTo(float duration, float rotateTo)
	{
		this(duration, rotateTo, 0.5f, 0.5f);
	}

	public CRotateTo(float duration, float rotateTo, float centerX, float centerY)
	{
		super(duration);
		this.destDegree = rotateTo;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void onStart()
	{
		origDegree = object.getRotateDegree();
	}

	@Override
	protected void update(float percent)
	{
		// There is no wrap-around: going from 10 to 350 turns through 340 degrees.
		object.setRotate(origDegree + (destDegree - origDegree) * percent, centerX, centerY);
	}

}
