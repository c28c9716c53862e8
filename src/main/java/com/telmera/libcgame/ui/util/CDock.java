package com.telmera.libcgame.ui.util;

public class CDock extends CScroller
{
	protected static final float DEFAULT_VELOCITY = 1200, CHANGE_VELOCITY = 100;
	protected float[] dockPos = new float[0];
	protected int dockItem = -1;
	protected IOnDockCenter onDockCenter;
	private boolean manuallySetDock = false; //C: true会阻止松开时计算对齐

	public CDock(ScrollDirection direction, float rectHeight, float boundHeight)
	{
		super(direction, rectHeight, boundHeight);
	}
	
	public CDock(float rectHeight, float boundHeight)
	{
		this(ScrollDirection.SCROLL_Y, rectHeight, boundHeight);
	}
	
	//dockPos must be sorted.
	public final void setDockPos(float[] dockPos)
	{
		// The array is kept, not copied; getNowDock's midpoint search needs ascending order.
		this.dockPos = dockPos;
	}
	
	public final int getDockCount()
	{
		return dockPos.length;
	}
	
	public final int getNowDock()
	{
		if(dockPos.length == 0)
			return -1;
		
		// Content coordinate under the viewport centre, since pos is the scroll offset.
		float dockPos = boundHeight / 2 - pos;
		int i = 0;
		for(int j = 1; j < this.dockPos.length; ++j)
		{
			// Nearest dock by midpoints; e.g. docks 0, 100, 300 with centre 160 passes midpoint 50
			// but not 200, giving index 1.
			if(dockPos < (this.dockPos[j-1] + this.dockPos[j]) / 2)
				break;
			i = j;
		}
		return i;
	}
	
	public final void setOnDockCenterListener(IOnDockCenter listener)
	{
		onDockCenter = listener;
	}
	
	//－－－－－－－－
	//  overrided
	//－－－－－－－－
	
	@Override
	public void refresh(float delta)
	{
		if(isDown)
			return;
		if(dockItem == -1)
			return;
		
		// The signs differ, or one is zero, once a step reaches or crosses the target, so pos then
		// snaps exactly onto it. At 1200 units/s a 16 ms frame moves 19.2.
		float signBefore = Math.signum(boundHeight / 2 - dockPos[dockItem] - pos);
		pos += DEFAULT_VELOCITY * signBefore * delta / 1000;
		float signAfter = Math.signum(boundHeight / 2 - dockPos[dockItem] - pos);
		
		if(signBefore * signAfter <= 0)
		{
			pos = boundHeight / 2 - dockPos[dockItem];
			
			if(onDockCenter != null)
				onDockCenter.onDockCenter(dockItem, this.dockPos.length);
			// Cleared so refresh stops moving until a new target is chosen.
			dockItem = -1;
			manuallySetDock = true;
			manuallySetDock = false;
		}
	}
	
	//－－－－－－－－
	//    public
	//－－－－－－－－
	
	public final void dockNext()
	{
		int i = calcDockItem();
		if(i == dockPos.length - 1) //last one, return.
			return;
		manuallySetDock = true;
		dockItem = i + 1;
	}
	
	public final void dockPrev()
	{
		int i = calcDockItem();
		if(i <= 0) //first one, or no dock at all, return.
			return;
		manuallySetDock = true;
		dockItem = i - 1;
	}
	
	public final void dockTo(int index)
	{
		dockTo(index, false);
	}
	
	public final void dockTo(int index, boolean isInstant)
	{
		if(isInstant)
			pos = boundHeight / 2 - dockPos[index];
		
		manuallySetDock = true;
		dockItem = index;
	}
	
	//－－－－－－－－
	//    protected
	//－－－－－－－－
	
	@Override
	protected void touchUp(float x, float y)
	{
		super.touchUp(x, y);
		
		// A target picked by dockNext, dockPrev or dockTo is kept until it is reached.
		if(!manuallySetDock)
		{
			if(isScroll)
				dockItem = calcDockItem();
		}
		
		// Read by calcDockItem above, then cleared; this class's refresh does no inertia.
		velocity = 0;
	}
	
	protected int calcDockItem()
	{
		int i = getNowDock();
		float dockPos = boundHeight / 2 - pos;
		
		// Without dock points the result is -1. A slow release docks to the nearest point. A
		// faster fling moves one dock further only when the centre already lies on the fling's
		// side of that point; the result is clamped to the valid range.
		if(i == -1 || Math.abs(velocity) < CHANGE_VELOCITY)
			return i;
		
		if(dockPos < this.dockPos[i])
		{
			if(velocity > 0)
				--i;
		}
		else
		{
			if(velocity < 0)
				++i;
		}
		
		if(i < 0) i = 0;
		else if(i > this.dockPos.length - 1) i = this.dockPos.length - 1;
		
		return i;
	}
	
	//－－－－－－－－
	//    public
	//－－－－－－－－
	public static interface IOnDockCenter
	{
		void onDockCenter(int dockIndex, int dockCount);
	}
}
