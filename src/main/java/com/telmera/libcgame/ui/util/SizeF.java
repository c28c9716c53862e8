/*
 * Mutable float width and height pair, zero by default.
 */
package com.telmera.libcgame.ui.util;

public class SizeF
{
	public float width, height;
	
	public SizeF()
	{
		this(0, 0);
	}
	
	public SizeF(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
