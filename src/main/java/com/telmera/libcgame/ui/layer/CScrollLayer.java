/*
 * A layer whose children move with a CScroller: schedule ticks advance the scroller, each draw
 * copies the scroller position into every child's offset, and touches go to the scroller first,
 * reaching the children only when it does not consume them. Clipping to the layer bounds is
 * optional, and with a CDock scroller the children's centres become its dock stops.
 */
package com.telmera.libcgame.ui.layer;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.telmera.libcgame.schedule.ISchedule;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.util.CDock;
import com.telmera.libcgame.ui.util.CScroller;
import com.telmera.libcgame.ui.view.CView;
import com.telmera.libcgame.ui.widget.CWidget;

public class CScrollLayer extends CLayer implements ISchedule {
	protected CScroller scroller = null;
	protected boolean isScrollEnabled = true;
	protected boolean clipRect = false;  //clip the children outside the rect
	protected volatile boolean lockDraw = false;
	
	public CScrollLayer(CView view, float width, float height) {
		super(view, width, height);
		this.setProcessAction(false);
		this.alwaysReceiveAction = true;
	}
	public CScrollLayer(CView view) {
		this(view, view.screenWidth, view.screenHeight);
	}
	
	@Override
	protected void onEnter() {
		// Registering the schedule is what makes schedule run, and so what moves the scroller over
		// time.
		registSelfSchedule();
	}
	
	public final void setScroller(CScroller scroller) {
		this.scroller = scroller;
		setItemDockPos();
	}
	
	public final CScroller getScroller() {
		return scroller;
	}
	
	public final void setScrollEnabled(boolean enabled) {
		this.isScrollEnabled = enabled;
	}
	
	public final boolean getScrollEnabled() {
		return isScrollEnabled;
	}

	public final void setClipRect(boolean val) {
		clipRect = val;
	}
	
	@Override
	public boolean onTouch(MotionEvent ev, boolean swallowed) {
		boolean swallow = false;
		if(isScrollEnabled == true && scroller != null ){
			if(scroller.onTouchEvent(ev, getLeft(), getTop(), getRight(), getBottom()) == true) {
				// Once the scroller takes the gesture, children get lostFocus so a press they saw
				// is not completed as a click, and the event is reported as not swallowed.
				onLostFocus(); //notify the objects in list that the "UP" action was swallowed
				return false;
			}else if(swallowed == false)
				swallow = super.onTouch(ev, false); //scroller returns false means that it may be a click.
		}else if(!swallowed)
			swallow = super.onTouch(ev, false);
		return swallow;
	}
	
	public void onDraw(Canvas canvas) {
		if(isScrollEnabled == true) {
			while(lockDraw);
			if( scroller != null )
				onScroll(scroller.getPosX(), scroller.getPosY());
		}
		if(clipRect == true) {
			canvas.save();
			canvas.clipRect(getLeft(), getTop(), getRight(), getBottom());
			super.onDraw(canvas);
			canvas.restore();
		}else
			super.onDraw(canvas);
	}
	
	@Override
	public void addChild(CObject child, int z, String tag) {
		super.addChild(child, z, tag);
		refresh();
	}
	
	protected void refresh() {
		setItemDockPos();
	}
	
	public final void lockDraw() {
		lockDraw = true;
	}
	
	public final void unLockDraw() {
		lockDraw = false;
	}
	
	public void onLostFocus() {
		for(CObject obj : childList)
			if(obj instanceof CWidget)
				((CWidget)obj).lostFocus();
	}
	
	public void onScroll(float x, float y) {
		for(CObject obj : childList)
			obj.setOffset(x, y);
	}

	public void schedule(float elapsedTime) {
		if(isScrollEnabled == true && scroller != null )
			scroller.refresh(elapsedTime);
	}
	
	protected void setItemDockPos() {
		if(scroller instanceof CDock) {
			// Stops are child centres measured from the layer's left or top edge, in child order;
			// when there are children the scroller then snaps to the first stop.
			float[] dockPos = new float[childList.size()];
			
			int i = 0;
			for(CObject obj : childList) {
				switch(scroller.getDirection()){
				case SCROLL_X:
					dockPos[i] = ( obj.getCenterX() - getLeft() );
					break;
				case SCROLL_Y:
					dockPos[i] = ( obj.getCenterY() - getTop() );
					break;
				}
				i++;
			}
			((CDock)scroller).setDockPos(dockPos);
			if(childList.size() > 0)
				((CDock)scroller).dockTo(0);
		}
	}
}
