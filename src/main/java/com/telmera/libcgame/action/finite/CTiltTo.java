/*
 * Moves the object's red, green and blue color scale factors linearly from their values at start
 * to destR, destG and destB.
 */
package com.telmera.libcgame.action.finite;

// 颜色渐变,目前只支持RGB模式，尚不支持RGBA模式
public class CTiltTo extends CFiniteAction
{
	protected float orinR, orinG, orinB;
	protected float destR, destG, destB;

	public CTiltTo(float duration, float destR, float destG, float destB)
	{
		super(duration);
		this.destR = destR;
		this.destG = destG;
		this.destB = destB;
	}

	@Override
	protected void onStart()
	{
		// Each channel is read here, so it changes from the value current when the action starts.
		orinR = object.getColorScaleR();
		orinG = object.getColorScaleG();
		orinB = object.getColorScaleB();
	}

	@Override
	protected void update(float percent)
	{
		object.setColorScale(orinR + (destR - orinR) * percent, orinG + (destG - orinG) * percent, orinB + (destB - orinB)
				* percent);
	}
}
