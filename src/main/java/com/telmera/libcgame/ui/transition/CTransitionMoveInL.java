/*
 * Slides view2 in from the left while view1 moves out to the right, both over duration. Afterwards
 * it puts view1's layer back and finishes.
 */
package com.telmera.libcgame.ui.transition;

import com.telmera.libcgame.action.CActionUtil;
import com.telmera.libcgame.action.finite.CCallBack;
import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.ui.CObject;
import com.telmera.libcgame.ui.view.CView;

public class CTransitionMoveInL extends CTransition
{
	protected float duration, view1originPosX, view1originPosY;
	
	public CTransitionMoveInL(CView view1, CView view2, float duration)
	{
		super(view1, view2);
		this.duration = duration;
	}
	
	@Override
	protected void onCreate()
	{
		super.onCreate();
		
		// Recorded before the move actions are posted, so the callback can restore view1's layer
		// to this spot.
		view1originPosX = view1.rootLayer.getLeft();
		view1originPosY = view1.rootLayer.getTop();
		
		view1.rootLayer.postAction(CActionUtil.createMoveOut(view1, CObject.Pos.RIGHT, view1.rootLayer, duration));
		view2.rootLayer.postAction(CActionUtil.createMoveIn(view2, CObject.Pos.LEFT, view2.rootLayer, duration));
		
		// The delay spans the slide on this transition's own layer; the callback posted after it
		// restores view1 and calls finish.
		rootLayer.postAction(new CDelay(duration));
		rootLayer.postAction(new CCallBack()
		{
			@Override
			protected void onCallBack(Object arg)
			{
				view1.rootLayer.setPosition(view1originPosX, view1originPosY);
				finish();
			}
		});
	}
}
