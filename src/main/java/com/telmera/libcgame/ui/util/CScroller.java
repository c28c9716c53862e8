/*
 * Keeps a one-axis content offset, pos, driven by touch. Drags move pos directly, and refresh,
 * given elapsed milliseconds, continues the motion with damped momentum. It then pulls an
 * overscrolled offset back to the nearest edge. rectHeight is the content length, boundHeight the
 * visible length, and outOfBound the isOutBound code of the current overscroll.
 */
package com.telmera.libcgame.ui.util;

import android.view.MotionEvent;

public class CScroller
{	
	public static enum ScrollDirection { SCROLL_X, SCROLL_Y }

	protected static final float MIN_VELOCITY = 10, MAX_VELOCITY = 1200, BACK_VELOCITY = 1200, INERTIA_DAMPING = 0.9f, INERTIA_OUT_DAMPING = 0.4f, DRAG_OUT_DAMPING = 0.3f;
	protected float lastPos = 0, velocity, pos = 0, rectHeight, boundHeight, downX, downY;
	protected ScrollDirection direction;
	protected long lastTime;
	protected int outOfBound;
	protected boolean isDown, isScroll;
	
	public CScroller(ScrollDirection direction, float rectHeight, float boundHeight)
	{
		this.direction = direction;
		setHeight(rectHeight, boundHeight);
	}
	
	public CScroller(float rectHeight, float boundHeight)
	{
		this(ScrollDirection.SCROLL_Y, rectHeight, boundHeight);
	}

	public boolean onTouchEvent(MotionEvent event, float l, float t, float r, float b)
	{
		// Content that fits inside the bounds never scrolls, so every event returns false.
		if(rectHeight <= boundHeight)
			return false;
		
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Only a down inside the rectangle starts a gesture; moves and ups count only while
			// isDown is set.
			if(inRect(x, y, l, t, r, b))
				touchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if(this.isDown)
				touchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(this.isDown)
				touchUp(x, y);
			break;
		}
		
		return isScroll;
	}
	
	public void refresh(float delta)
	{
		if(isDown)
			return;
		
		// velocity is units per second and delta milliseconds, so 600 * 16 / 1000 moves 9.6 units.
		// It then damps by 0.9 per frame inside the bounds but 0.4 outside.
		if(Math.abs(velocity) > MIN_VELOCITY)
		{
			movePos(velocity * delta / 1000, true);
			velocity *= outOfBound == 0 ? INERTIA_DAMPING : INERTIA_OUT_DAMPING;
		}
		else if(outOfBound != 0)
		{
			// Once momentum is gone, an overscroll returns at BACK_VELOCITY; movePos snaps to the
			// edge when a step would reach inside.
			movePos(Math.signum(outOfBound) * BACK_VELOCITY * delta / 1000, false);
		}
		else
			isScroll = false;
	}
	
	public void setPos(float pos)
	{
		this.pos = pos;
	}
	
	public float getPosX()
	{
		return direction == ScrollDirection.SCROLL_X ? pos : 0;
	}
	
	public float getPosY()
	{
		return direction == ScrollDirection.SCROLL_Y ? pos : 0;
	}
	
	public final ScrollDirection getDirection()
	{
		return direction;
	}
	
	public final boolean isScroll()
	{
		return isScroll;
	}
	
	public final void setHeight(float rectHeight, float boundHeight)
	{
		this.rectHeight = rectHeight;
		this.boundHeight = boundHeight;
	}
	
	public final void emulateOneTouch(float x, float y)
	{
		touchDown(x, y);
		touchUp(x, y);
	}
	
	//－－－－－－－－
	//    protected
	//－－－－－－－－
	
	protected void touchDown(float x, float y)
	{
		isDown = true;
		isScroll = false;
		downX = x;
		downY = y;
		switch(direction)
		{
		case SCROLL_X:
			lastPos = x;
			break;
		case SCROLL_Y:
			lastPos = y;
			break;
		}
		lastTime = System.nanoTime();
	}
	
	protected void touchMove(float x, float y)
	{
		float thisPos = 0;
		switch(direction)
		{
		case SCROLL_X:
			thisPos = x;
			break;
		case SCROLL_Y:
			thisPos = y;
			break;
		}
		
		// Speed of the last step per second: 12 units over 0.01 s gives 1200, the cap.
		velocity = (float)((thisPos - lastPos) / ((System.nanoTime() - lastTime) / Math.pow(10, 9)));
		if(Math.abs(velocity) > MAX_VELOCITY)
			velocity = Math.signum(velocity) * MAX_VELOCITY;
		
		movePos(thisPos - lastPos, false);
		lastPos = thisPos;
		lastTime = System.nanoTime();
		
		// Distance from the down point, not the last step, decides scrolling, so jitter under 10
		// units stays a tap.
		if(Math.hypot(downX - x, downY - y) >= 10)
		{
			isScroll = true;
		}
	}
	
	protected void touchUp(float x, float y)
	{
		isDown = false;
	}
	
	protected int isOutBound(float pos)
	{
		//-2 : pos > boundHeight
		//-1 : pos > 0 && pos + rectHeight > boundHeight
		//2  : pos + rectHeight < 0
		//1  : pos < 0 && pos + rectHeight < boundHeight
		//0  : otherwise
		if(pos > boundHeight)
			return -2;
		else if(pos > 0 && pos + rectHeight > boundHeight)
			return -1;
		else if(rectHeight + pos < 0)
			return 2;
		else if(pos < 0 && pos + rectHeight < boundHeight)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Snaps pos to the edge for an isOutBound code; for content 1000 in bounds 400, code 1 gives
	 * -600 and -1 gives 0.
	 */
	protected void setPos(int where)
	{
		switch(where)
		{
		case -2:
			pos = boundHeight;
			break;
		case -1:
			if(rectHeight > boundHeight)
				pos = 0;
			else
				pos = boundHeight - rectHeight;
			break;
		case 1:
			if(rectHeight > boundHeight)
				pos = boundHeight - rectHeight;
			else
				pos = 0;
			break;
		case 2:
			pos = -rectHeight;
			break;
		}
	}
	
	protected void movePos(float length, boolean isInertia)
	{
		// Inertia steps stop only at the hard limits (±2). Released steps snap to the edge once a
		// step lands inside or crosses to the other side. Drags out of bounds move 0.3 of the
		// finger distance, so 20 units move pos 6.
		int thisOutOfBound = isOutBound(pos + length);
		if(isInertia)
		{
			if(Math.abs(thisOutOfBound) == 2)
				{ setPos(thisOutOfBound); velocity = 0; }
			else
			{
				pos += length;
				outOfBound = thisOutOfBound;
			}
		}
		else if(!isDown)
		{
			if(thisOutOfBound == 0)
				{ setPos(outOfBound); outOfBound = 0; }
			else if(outOfBound * thisOutOfBound < 0)
				{ setPos(outOfBound); outOfBound = 0; }
			else
			{
				pos += length;
				outOfBound = thisOutOfBound;
			}
		}
		else
		{
			if(Math.abs(thisOutOfBound) == 2)
				{setPos(thisOutOfBound); velocity = 0;}
			else
			{
				pos += (thisOutOfBound != 0 ? DRAG_OUT_DAMPING : 1) * length;
				outOfBound = thisOutOfBound;
			}
		}
	}
	
	/**
	 * Edges count as inside.
	 */
	protected static final boolean inRect(float x, float y, float left, float top, float right, float bottom)
	{
		if(x < left || x > right)
			return false;
		if(y < top || y > bottom)
			return false;
		return true;
	}
}
