/*
 * Runs Runnables on a small set of reusable worker threads. run() hands a task to an idle worker,
 * starts a new worker while fewer than maxThreadSize exist (or when forced), and otherwise queues
 * the task. A worker waits on its own monitor for up to 30 seconds. After a task it calls
 * notifyFree to rejoin freeWorkers, which also dispatches one queued task. After an idle wait it
 * calls notifyTimeout, which either gives it a queued task, keeps it, or lets the thread end. The
 * pool lists and the thread count are guarded by the pool's monitor.
 */
package com.ixvivik.qihua.utils;

import java.util.ArrayList;

public class ThreadPool {
	private static final int DEFAULT_MIN_POOL_SIZE = 0;
	private static final int DEFAULT_MAX_POOL_SIZE = 2;
	private static final int DEFAULT_MAX_THREAD_SIZE = 2;
	private static final int DEFAULT_WORKER_PRIORITY = 5;
	private static final long IDLE_TIMEOUT = 30 * 1000;
	/**
	 * Live worker threads; raised in run() and lowered by each worker just before its thread
	 * returns.
	 */
	private int workerThreadsCount;
	private final ArrayList<WorkThread> freeWorkers; // 空闲线程队列
	private final ArrayList<Runnable> queueWorkers; // 等待线程队列
	private int nextWorkerId; // 创建worker的记数

	private int maxThreadSize;

	private int minPoolSize;
	private int maxPoolSize;
	private int workerPriority; // worker线程的优先级

	public ThreadPool() {
		this(DEFAULT_MIN_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, DEFAULT_MAX_THREAD_SIZE, DEFAULT_WORKER_PRIORITY);
	}

	/**
	 * With the defaults (0, 2, 2, 5), a third task submitted while both workers are busy is queued
	 * rather than given a third thread.
	 */
	public ThreadPool(int minPoolSize, int maxPoolSize, int maxThreadSize, int workerPriority) {
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = maxPoolSize;
		this.maxThreadSize = maxThreadSize;
		this.workerPriority = workerPriority;
		this.freeWorkers = new ArrayList<WorkThread>();
		this.queueWorkers = new ArrayList<Runnable>();
	}

	// 如果force为true，忽略 maxThreadSize
	public synchronized void run(Runnable runner, boolean force) {
		if (runner == null)
			throw new NullPointerException("runner");
		WorkThread workThread = null;
		// The first idle worker is reused before any new thread is counted against maxThreadSize.
		if (!freeWorkers.isEmpty()) {
			workThread = freeWorkers.get(0);
			freeWorkers.remove(workThread);
		} else {
			if (workerThreadsCount < maxThreadSize || force) {
				workThread = new WorkThread(nextWorkerId++);
				workThread.setPriority(workerPriority);
				workThread.start();
				workerThreadsCount++;
			} else {
				// Equality is by equals(), so resubmitting a runner that is already waiting does
				// not queue it twice.
				if (queueWorkers.contains(runner) == false)
					queueWorkers.add(runner);
			}
		}

		if (workThread != null)
			workThread.wakeup(runner);
	}

	/**
	 * Returns true only when the worker should exit. A queued task is handed over by setting its
	 * runner under the pool lock, so the worker sees it after this returns false. The size check
	 * counts the list, whether or not this worker is in it, so with minPoolSize 0 any listed idle
	 * worker may leave.
	 */
	private synchronized boolean notifyTimeout(WorkThread worker) {
		if (worker.runner != null)
			return false;

		if (freeWorkers.size() > minPoolSize) {
			if (queueWorkers.size() == 0) {
				freeWorkers.remove(worker);
			} else {
				Runnable runner = queueWorkers.get(0);
				queueWorkers.remove(runner);
				worker.runner = runner;
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Removes before adding, so a worker is never listed twice. When maxPoolSize idle workers are
	 * already listed, it returns true so the extra thread exits.
	 */
	private synchronized boolean notifyFree(WorkThread worker) {
		freeWorkers.remove(worker);

		if (freeWorkers.size() < maxPoolSize) {
			freeWorkers.add(worker);
			dequeeRunners();
			return false;
		}

		return true;
	}

	/**
	 * Moves at most one queued task to one idle worker per call.
	 */
	private synchronized void dequeeRunners() {

		if (freeWorkers.size() > 0 && queueWorkers.size() > 0) {
			WorkThread workThread = freeWorkers.get(0);
			freeWorkers.remove(workThread);
			Runnable runner = queueWorkers.get(0);
			queueWorkers.remove(runner);
			workThread.wakeup(runner);
		}

	}

	private class WorkThread extends Thread {
		private Runnable runner;

		public WorkThread(int id) {

		}

		/**
		 * Setting runner before notify means a wakeup that arrives before the worker reaches
		 * wait() is still seen, because the loop only waits when runner is null.
		 */
		private synchronized void wakeup(Runnable runner) {
			this.runner = runner;
			notify();
		}

		@Override
		public void run() {
			while (true) {
				synchronized (this) {
					if (runner == null)
						try {
							wait(30000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

				}

				if (runner == null) {
					if (notifyTimeout(this)) {
						synchronized (ThreadPool.this) { workerThreadsCount--; }
						return;
					}

					// Re-read after notifyTimeout, which may have assigned a queued task.
					if (runner == null) {
						continue;
					}
				}

				try {
					runner.run();
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					// Cleared before notifyFree so a later idle timeout does not treat this worker
					// as busy.
					runner = null;
					if (notifyFree(this)) {
						synchronized (ThreadPool.this) { workerThreadsCount--; }
						return;
					}
				}
			}
		}

	}

	public synchronized void setWorkerPriority(int priority) {
		workerPriority = priority;

		for (int i=0;i<freeWorkers.size();i++) {
			WorkThread worker = freeWorkers.get (i);
			if (worker != null)
				worker.setPriority (priority);
		}
	}

	public synchronized void removeQueueRunners() {

		queueWorkers.clear();
	}
}
