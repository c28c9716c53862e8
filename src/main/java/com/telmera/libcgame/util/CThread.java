package com.telmera.libcgame.util;

/**
 * 用于进行固定帧率控制、定时任务等的基类
 */
public abstract class CThread extends Thread {
	/** 线程标识*/
	protected boolean flag = true;

	/** 记录前一次循环的时间*/
	private float lastLoopTime = 0f;

	/** 用于记录线程刷新的时间间隔*/
	private float interval =  1000f / 60;
	
	/** 用于计算显示帧率*/
	public int fps = 0; 

	/** 用于计算显示帧率的步长*/
	private int fpsCount = 0;
	private float fpsStart = 0f;
	
	public static final int FPS_UPDATE_INTERVAL = 10;  
	
	/**
	 * 设置最大帧率
	 *
	 * @param fps 每秒帧数
	 */
	public void setInterval(int fps) {
		interval = 1000f / fps;
	}

	/**
	 * 设置结束循环标识
	 */
	public void terminate() {
		// The loop exits only after the current frame finishes.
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
				float startLoopTime = getTimeMillis();
				// The first frame gets 0 elapsed time.
				float during = lastLoopTime == 0 ? 0 : (startLoopTime - lastLoopTime);
				lastLoopTime = startLoopTime;
				doJob(during);
				float curLoopTime = getTimeMillis() - startLoopTime;
				if (curLoopTime < interval) {
					// Sleeps for the rest of the frame: at 60 fps the interval is 16.67 ms, so a 5
					// ms job sleeps about 11 ms. A job that overruns still sleeps 1 ms.
					Thread.sleep((long) (interval - curLoopTime), 1);
				} else {
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				// 不退出
			}
			
			fpsCount = (fpsCount + 1) % FPS_UPDATE_INTERVAL;
			if (fpsCount == 0) {
				// Ten frames times 1000 ms: ten frames in 200 ms give 50 fps.
				fps = (int) (10000 / (System.nanoTime() / 1000000.0f - fpsStart)); 
			}
		}
	}
	
	private static float getTimeMillis() {
		return System.nanoTime() / 1000000.0f;
	}
	
	abstract protected void doJob(float time_elapsed);
	
	public CThread(String threadName) {
		super(threadName);
	}
}
