/*
 * Scales the object linearly from its scale at start to destScale about centerX, centerY, which
 * are passed unchanged to setScale.
 */
package com.telmera.libcgame.action.finite;

public class CScaleTo extends CFiniteAction
{
	protected float origScale;
	protected float destScale;
	protected float centerX, centerY;

	public CScaleTo(float duration, float scaleTo)
	{
		this(duration, scaleTo, 0.5f, 0.5f);
	}

	public CScaleTo(float duration, float scaleTo, float centerX, float centerY)
	{
		super(duration);
		this.destScale = scaleTo;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void onStart()
	{
		origScale = object.getScale();
	}

	@Override
	protected void update(float percent)
	{
		// From a scale of 1 to 2, a percent of 0.25 gives 1.25.
		object.setScale(origScale + (destScale - origScale) * percent, centerX, centerY);
	}
}
