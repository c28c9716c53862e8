/*
 * Animated GIF widget: schedule adds elapsed time and advances nowFrame past each frame's delay.
 * The schedule is registered when the widget enters, and drawSelf swaps the current frame's bitmap
 * into CPic before drawing.
 */
package com.telmera.libcgame.ui.widget;

import android.graphics.Canvas;

import com.telmera.libcgame.resource.GifHelper;
import com.telmera.libcgame.schedule.ISchedule;

/** GIF 控件 */
public class CGif extends CPic implements ISchedule {

	/** GIF 播放状态 */
	protected boolean started = true;
	protected float timer = 0;
	/** 当前播放帧 */
	protected int nowFrame = 0;
	protected GifHelper.GifFrame[] gifFrames;

	public CGif(GifHelper.GifFrame[] gifFrames) {
		// gifFrames must hold at least one frame; the first frame is the initial bitmap.
		super(gifFrames[0].image);
		this.gifFrames = gifFrames;
	}

	/** 重置GIF动画状态，并播放 */
	public void reset() {
		this.timer = 0;
		this.nowFrame = 0;
		started = true;
	}

	/** 控件进入时播放 */
	@Override
	protected void onEnter() {
		registSelfSchedule();// 注册自身Schedule
	}

	/** 播放控制 */
	public void start() {
		started = true;
	}

	/** 暂停控制 */
	public void pause() {
		started = false;
	}

	@Override
	protected void drawSelf(Canvas c) {
		setBitmap(gifFrames[nowFrame].image); // 设置当前图片
		super.drawSelf(c); // super负责绘图
	}

	@Override
	public void schedule(float dt) {
		if (started) {
			timer += dt;
			// A zero-delay frame advances exactly one frame per tick.
			if (gifFrames[nowFrame].delay == 0) {
				timer = 0;
				nowFrame = (nowFrame + 1) % gifFrames.length; // 播到边界时自动复位
			} else {
				// Can skip several frames in one tick: with delays of 100 and timer 250, it
				// advances two frames and leaves 50.
				while (timer >= gifFrames[nowFrame].delay) {
					timer -= gifFrames[nowFrame].delay;
					nowFrame = (nowFrame + 1) % gifFrames.length; // 播到边界时自动复位
				}
			}
		}
	}
}
