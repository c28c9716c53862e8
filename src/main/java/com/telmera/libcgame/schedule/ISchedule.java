package com.telmera.libcgame.schedule;

/**
 * 调度器接口
 */
public interface ISchedule {
	/**
	 * 执行调度事件
	 * 
	 * @param elapsed
	 *            秒
	 */
	public void schedule(float elapsed);
}
