/*
 * Makes each worker wait in beforeExecute, just before its next task, while pause() is in effect,
 * until resume() is called. Running tasks are not stopped, and new tasks still queue while paused.
 */
package com.sollario.readersdk.widgets;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool whose workers can be held before their next task and let go again.
 */
public class PauseableThreadPoolExecutor extends ThreadPoolExecutor {

	protected boolean isPaused;
	protected final ReentrantLock mPauseLock = new ReentrantLock();
	protected final Condition mUnpaused = mPauseLock.newCondition();

	public PauseableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		mPauseLock.lock();
		try {
			// The loop checks the flag again after each wakeup, so a spurious wakeup, or a pause
			// that follows a resume, keeps the worker waiting.
			while (isPaused)
				mUnpaused.await();
		} catch (InterruptedException ie) {
			// Restores the interrupt flag. The task still runs afterwards.
			t.interrupt();
		} finally {
			mPauseLock.unlock();
		}
	}

	public void pause() {
		mPauseLock.lock();
		try {
			isPaused = true;
		} finally {
			mPauseLock.unlock();
		}
	}

	public void resume() {
		mPauseLock.lock();
		try {
			isPaused = false;
			// Wakes every held worker, not just one.
			mUnpaused.signalAll();
		} finally {
			mPauseLock.unlock();
		}
	}
}
