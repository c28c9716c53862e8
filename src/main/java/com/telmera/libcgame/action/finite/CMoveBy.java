/*
 * Moves the object by an offset from wherever it is at start.
 */
package com.telmera.libcgame.action.finite;

public class CMoveBy extends CMoveTo
{
	protected float dx;
	protected float dy;

	public CMoveBy(float duration, float dx, float dy)
	{
		super(duration, 0, 0);
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		destX = origX + dx;
		destY = origY + dy;
		// Done again because the parent's onStart measured the distance to the placeholder target
		// (0, 0).
		if (speed > 0)
		{
			calcDurationBySpeed();
		}
	}
}
