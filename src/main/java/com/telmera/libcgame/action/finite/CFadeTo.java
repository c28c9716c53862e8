/*
 * Fades the object's alpha linearly from its value at start to destAlpha as the percent goes from
 * 0 to 1.
 */
package com.telmera.libcgame.action.finite;

public class CFadeTo extends CFiniteAction
{
	protected float origAlpha;
	protected float destAlpha;

	public CFadeTo(float duration, float destAlpha)
	{
		super(duration);
		this.destAlpha = destAlpha;
	}

	@Override
	protected void onStart()
	{
		// Read at start rather than in the constructor, so each run fades from the alpha the
		// object has at that moment.
		origAlpha = object.getAlpha();
	}

	@Override
	protected void update(float percent)
	{
		object.setAlpha(origAlpha + (destAlpha - origAlpha) * percent);
	}
}
