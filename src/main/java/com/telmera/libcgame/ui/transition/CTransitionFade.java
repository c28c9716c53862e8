/*
 * Cross-fades view1 out to 0.1 alpha while view2 rises from 0.1 back to its own alpha, both over
 * duration.
 */
package com.telmera.libcgame.ui.transition;

import com.telmera.libcgame.action.finite.CCallBack;
import com.telmera.libcgame.action.finite.CDelay;
import com.telmera.libcgame.action.finite.CFadeTo;
import com.telmera.libcgame.ui.view.CView;

public class CTransitionFade extends CTransition
{
	protected float duration, view1originAlpha;
	
	public CTransitionFade(CView view1, CView view2, float duration)
	{
		super(view1, view2);
		this.duration = duration;
	}
	
	@Override
	protected void onCreate()
	{
		super.onCreate();
		
		// Saved so the callback can return view1's layer to its starting alpha instead of leaving
		// it at 0.1.
		view1originAlpha = view1.rootLayer.getAlpha();
		view1.rootLayer.postAction(new CFadeTo(duration, 0.1f));
		
		// view2's alpha is read before setting 0.1, so the fade can target it.
		float view2originAlpha = view2.rootLayer.getAlpha();
		view2.rootLayer.setAlpha(0.1f);
		view2.rootLayer.postAction(new CFadeTo(duration, view2originAlpha));
		
		// The delay of duration on this transition's own layer comes ahead of the callback that
		// restores view1 and calls finish.
		rootLayer.postAction(new CDelay(duration));
		rootLayer.postAction(new CCallBack()
		{
			@Override
			protected void onCallBack(Object arg)
			{
				view1.rootLayer.setAlpha(view1originAlpha);
				finish();
			}
		});
	}
}
