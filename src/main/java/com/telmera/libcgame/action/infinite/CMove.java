/*
 * Moves the object at a constant speed per 1000 units of elapsed time: speedX 100 over 16 moves it
 * 1.6.
 */
package com.telmera.libcgame.action.infinite;

public class CMove extends CInfiniteAction
{
	// 移动速度
	protected float speedX;
	protected float speedY;

	public CMove(float speedX, float speedY)
	{
		this.speedX = speedX;
		this.speedY = speedY;
	}

	@Override
	// 更新物体位置
	protected void update(float elapsedTime)
	{
		object.moveBy(speedX * elapsedTime / 1000, speedY * elapsedTime / 1000);
	}
}
