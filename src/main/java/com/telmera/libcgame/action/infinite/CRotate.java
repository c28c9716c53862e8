/*
 * Turns the object at a constant rate from its current angle on each frame: speed 90 over 500 of
 * elapsed time adds 45 degrees.
 */
package com.telmera.libcgame.action.infinite;

public class CRotate extends CInfiniteAction
{
	protected float speed;
	protected float centerX, centerY;

	public CRotate(float speed)
	{
		this(speed, 0.5f, 0.5f);
	}

	public CRotate(float speed, float centerX, float centerY)
	{
		this.speed = speed;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void update(float elapsedTime)
	{
		object.setRotate(object.getRotateDegree() + speed * elapsedTime / 1000, centerX, centerY);
	}
}
