/*
 * Rotates by a fixed number of degrees from the angle held at start, so each new run turns further
 * again.
 */
package com.telmera.libcgame.action.finite;

public class CRotateBy extends CRotateTo
{
	protected float degree;

	public CRotateBy(float duration, float degree)
	{
		this(duration, degree, 0.5f, 0.5f);
	}

	public CRotateBy(float duration, float degree, float centerX, float centerY)
	{
		super(duration, 0, centerX, centerY);
		this.degree = degree;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		destDegree = origDegree + degree;
	}
}
