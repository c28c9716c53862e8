/*
 * Plays a CAnimation on a CPic as a timed action: each update turns the progress fraction into a
 * frame index and shows that frame's bitmap, counting loops whenever the index runs past the last
 * frame.
 */
package com.telmera.libcgame.ui.animation;

import com.telmera.libcgame.action.finite.CFiniteAction;
import com.telmera.libcgame.ui.widget.CPic;

public class CAnimate extends CFiniteAction {
	protected CAnimation animation = null;
	protected int loop;

	public CAnimate(CAnimation anim){
		super(anim.getTotalDuration());
		this.animation = anim;
		this.loop = anim.getLoop();
	}
	

	@Override
	protected void onStart() {
		// Checking the target here makes the action fail at start instead of at the cast in
		// update.
		if(!(object instanceof CPic))
			throw new RuntimeException("Animate should be used on CPic!");
	}

	@Override
	protected void update(float percent) {
		float passedTime = this.duration * percent / 1000;
		int frame = (int) ( passedTime / animation.getFrameInterval() );
		if( frame >= animation.getFramesCount() ){
			// A positive loop count ticks down and stops playback at zero; a count of zero stops
			// on the first overrun, and a negative count never reaches zero, so the action resets
			// and restarts from frame 0 every time.
			if(loop > 0)
				loop--;
			if(loop == 0)
				return ; 
			else
				reset();
			frame = 0;
		}
		((CPic)object).setBitmap(animation.getFrame( frame ));
	}

	@Override
	protected void onOver() {

	}

	@Override
	protected void onCancel() {
		
	}

}
