/*
 * Holds registered ISchedule callbacks, each with an optional owning CView and a firing interval,
 * and calls them from update(elapsed). Callbacks are held only weakly, so one that nothing else
 * references drops out; dead entries are pruned during register, remove and update. A callback
 * whose view is paused is skipped. Delays below MIN_DELAY fire on every update, while longer
 * delays build up elapsed time. ConcurrentLinkedQueue has weakly consistent iterators, so a
 * callback can register or remove schedules during update without a
 * ConcurrentModificationException.
 */
package com.telmera.libcgame.schedule;

import android.util.Log;

import com.telmera.libcgame.ui.view.CView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 调度器管理
 */
public final class CScheduleManager {
	/**
	 * 最小间隔为12.5毫秒
	 */
	public static final float MIN_DELAY = 0.0125f;

	private ConcurrentLinkedQueue<ScheduleNode> scheduleNodeList;

	/**
	 * 构造函数
	 */
	public CScheduleManager() {
		scheduleNodeList = new ConcurrentLinkedQueue<ScheduleNode>();
	}

	/**
	 * 注册调度器<br>
	 * 注册无返回的结构时使用此方法，会创建各节点并在析构时自动移除调度器的引用
	 * 
	 * @param view
	 * @param schedule
	 */
	public void registSchedule(CView view, ISchedule schedule) {
		// A delay of 0 is below MIN_DELAY, so this callback runs on every update.
		registSchedule(view, schedule, 0);
	}

	/**
	 * 注册调度器
	 * 
	 * @param view
	 * @param schedule
	 * @param delay
	 *            调度间隔
	 */
	public void registSchedule(CView view, ISchedule schedule, float delay) {
		// A null view only logs a warning; such a node is never skipped as paused.
		if (view == null) {
			Log.w("libCGame",
					"[CScheduleManager] registSchedule with null view!");
		}
		// 检查是否已经存在
		Iterator<ScheduleNode> ite = scheduleNodeList.iterator();
		while (ite.hasNext()) {
			ScheduleNode node = ite.next();
			ISchedule nodeSchedule = node.schedule.get();
			if (nodeSchedule == null) {
				// 为空，移除节点
				ite.remove();
			} else if (nodeSchedule == schedule) {
				// 找到节点，返回
				node.view = view;
				return;
			}
		}
		// 未找到则添加
		scheduleNodeList.add(new ScheduleNode(view, schedule, delay));
	}

	/**
	 * 删除调度器
	 * 
	 * @param schedule
	 */
	public void removeSchedule(ISchedule schedule) {
		// 检查是否已经存在
		Iterator<ScheduleNode> ite = scheduleNodeList.iterator();
		while (ite.hasNext()) {
			ScheduleNode node = ite.next();
			ISchedule nodeSchedule = node.schedule.get();
			if (nodeSchedule == null) {
				// 为空，移除节点
				ite.remove();
			} else if (nodeSchedule == schedule) {
				// 找到节点，移除
				ite.remove();
				return;
			}
		}
	}

	/**
	 * 删除指定视图内全部的调度器
	 * 
	 * @param view
	 */
	public void removeViewSchedule(CView view) {
		Iterator<ScheduleNode> ite = scheduleNodeList.iterator();
		while (ite.hasNext()) {
			ScheduleNode node = ite.next();
			// Views are compared by identity, so passing null removes every node that was
			// registered without a view.
			if (node.view == view) {
				ite.remove();	
			}
		}
	}

	/**
	 * 执行调度事件
	 * 
	 * @param elapsed
	 */
	public void update(float elapsed) {
		Iterator<ScheduleNode> ite = scheduleNodeList.iterator();
		while (ite.hasNext()) {
			ScheduleNode node = ite.next();
			ISchedule nodeSchedule = node.schedule.get();
			if (nodeSchedule == null) {
				// 为空，移除节点
				ite.remove();
			} else if (node.view != null && node.view.isPaused()) {
				// 暂停中，不做处理
			} else if (node.delay < MIN_DELAY) {
				nodeSchedule.schedule(elapsed);
			} else {
				// Subtracting keeps the remainder: with delay 0.5 and steps of 0.3, the timer goes
				// 0.3, 0.6 (fires, 0.1), 0.4, 0.7 (fires, 0.2). It fires at most once per update,
				// and the callback gets this frame's elapsed, not the sum.
				node.timer += elapsed;
				if (node.timer >= node.delay) {
					node.timer -= node.delay;
					nodeSchedule.schedule(elapsed);
				}
			}
		}
	}

	/**
	 * @hide 调度器Node数据结构
	 */
	private final class ScheduleNode {
		public CView view;
		/**
		 * Weak, so the caller must keep its own strong reference or the callback is collected and
		 * pruned.
		 */
		public WeakReference<ISchedule> schedule;
		public float delay;
		public float timer;

		public ScheduleNode(CView view, ISchedule schedule, float delay) {
			this.view = view;
			this.schedule = new WeakReference<ISchedule>(schedule);
			this.delay = delay;
		}
	}
}
