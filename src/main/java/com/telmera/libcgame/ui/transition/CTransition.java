/*
 * Base view for showing two views at once while a subclass animates between them. Until created,
 * only the outgoing view1 draws. After that, both root layers draw, with view2 last so it lies on
 * top. Subclasses call finish when their animation ends.
 */
package com.telmera.libcgame.ui.transition;

import android.graphics.Canvas;

import com.telmera.libcgame.CDirector;
import com.telmera.libcgame.ui.view.CView;

public abstract class CTransition extends CView
{
	protected CView view1, view2;
	protected boolean isPop = false;
	
	public CTransition(CView view1, CView view2)
	{
		this.view1 = view1;
		this.view2 = view2;
	}
	
	public CTransition setIsPop()
	{
		isPop = true;
		return this;
	}
	
	//－－－－－－－－
	//  overrided
	//－－－－－－－－

	@Override
	protected void onCreate()
	{
		view2.create();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if(!created)
		{
			view1.onDraw(canvas);
		}
		else
		{
			canvas.setMatrix(viewMatrix);
			view1.rootLayer.onDraw(canvas);
			view2.rootLayer.onDraw(canvas);
		}
	}
	//－－－－－－－－
	//   methods
	//－－－－－－－－
	protected void finish()
	{
		// Without setIsPop, view2 replaces the current view; with it, the view stack is popped
		// instead.
		if(!isPop)
		{
			CDirector.replaceView(view2);
		}
		else
			CDirector.popView();
	}
}
