/*
 * Base for worker threads that call doJob in a loop capped at a frame rate, passing the
 * milliseconds since the previous pass (0 on the first) and keeping a measured fps. The loop runs
 * until terminate clears flag; an interrupt only cuts the current sleep short.
 */
package com.telmera.libcgame.util;

import com.telmera.libcgame.CDirector;

/**
 * 用于进行固定帧率控制、定时任务等的基类
 */
public abstract class CThread extends Thread {
	/** 线程标识*/
	protected volatile boolean flag = true;

	/** 记录前一次循环的时间*/
	private double lastLoopTime = 0;

	/** 用于记录线程刷新的时间间隔*/
	private float interval =  1000f / CDirector.SCREEN_FPS;
	
	/** 用于计算显示帧率*/
	public int fps = 0; 

	/** 用于计算显示帧率的步长*/
	private int fpsCount = 0;
	private double fpsStart = 0;
	
	public static final int FPS_UPDATE_INTERVAL = 10;  
	
	/**
	 * 设置最大帧率
	 *
	 * @param fps 每秒帧数
	 */
	public void setInterval(int fps) {
		// For example 50 gives a 20 ms interval.
		interval = 1000f / fps;
	}

	/**
	 * 设置结束循环标识
	 */
	public void terminate() {
		flag = false;
	}

	/**
	 * 控制最大帧率
	 */
	public void run() {
		while (flag) {
			if (fpsCount == 0) {
				fpsStart = getTimeMillis();
			}
			try {
				double startLoopTime = getTimeMillis();
				float during = lastLoopTime == 0 ? 0 : (float) (startLoopTime - lastLoopTime);
				lastLoopTime = startLoopTime;
				doJob(during);
				float curLoopTime = (float) (getTimeMillis() - startLoopTime);
				if (curLoopTime < interval) {
					// Sleeps what remains of the interval, or 1 ms when doJob overran it.
					Thread.sleep((long) (interval - curLoopTime), 1);
				} else {
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				// 不退出
			}
			
			fpsCount = (fpsCount + 1) % FPS_UPDATE_INTERVAL;
			if (fpsCount == 0) {
				// 10000 is 10 frames times 1000 ms: ten passes in 500 ms give 20 fps.
				fps = (int) (10000 / (getTimeMillis() - fpsStart)); 
			}
		}
	}
	
	/** Kept in double: a float can't hold the milliseconds of an uptime of hours to the millisecond. */
	private static double getTimeMillis() {
		return System.nanoTime() / 1000000.0;
	}
	
	abstract protected void doJob(float time_elapsed);
	
	public CThread(String threadName) {
		super(threadName);
	}
}
