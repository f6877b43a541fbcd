/*
 * Keeps one process-wide executor for reader work and records the Future of each Runnable
 * submitted through addRunnable, so callers can later cancel one task, cancel every tracked task,
 * or drop tracking without cancelling. The list and the Runnable-to-Future map are filled together
 * on submit and emptied together by the removal and cancel methods, which all lock on the same
 * instance. Pausing and resuming go straight to the executor, and getExecutor hands it out for
 * work that should not be tracked here.
 */
package com.sollario.readersdk.components.statics;

import android.util.Log;

import com.sollario.readersdk.widgets.PauseableThreadPoolExecutor;
import com.sollario.utilities.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ReaderThreadPoolManager 
{
    protected static final String TAG = "ReaderThreadPoolManager";

	//Thread Pool
	protected BlockingQueue<Runnable> mTaskQueue;
    protected PauseableThreadPoolExecutor mPool;
	protected ArrayList<Future<?>> mFutureList;
    /**
     * Keyed by the submitted Runnable; adding the same Runnable twice keeps both Futures in the
     * list but only the latest in this map, so removeRunnable then reaches only that latest
     * Future.
     */
    protected HashMap<Runnable, Future<?>> mRunnerMap;
	
	private static ReaderThreadPoolManager readerThreadPoolManager;
	
	private ReaderThreadPoolManager()
	{
		try
		{
			mTaskQueue = new LinkedBlockingDeque<Runnable>();
			mFutureList = new ArrayList<Future<?>>();
            mRunnerMap = new HashMap<Runnable, Future<?>>();
			mPool = new PauseableThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS, mTaskQueue);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public static ReaderThreadPoolManager getInstance()
	{
		// Creates the single instance on first call; every later call returns that same object
		// with its executor and registries.
		if(readerThreadPoolManager==null)
			readerThreadPoolManager = new ReaderThreadPoolManager();
		return readerThreadPoolManager;
	}
	
	public synchronized void addRunnable(Runnable r)
	{
		try
		{
			Future f = mPool.submit(r);
			mFutureList.add(f);
            mRunnerMap.put(r, f);
			if(Consts.isDebug) Log.w(TAG, "[Add] FutureList: " + mFutureList.size());
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public PauseableThreadPoolExecutor getExecutor() {
        return mPool;
    }
	
	/**
	 * true pauses the pool and false resumes it; with no pool nothing happens.
	 */
	public void controlThreadPoolExecutor(boolean toPause)
    {
        try
        {
            if (toPause) {
                if(mPool!=null) mPool.pause();
            }
            else {
                if(mPool!=null) mPool.resume();
            }
        }
        catch (Exception e) {e.printStackTrace(); }
    }

    public void cancelTask(Runnable r)
    {
        try
        {
            removeRunnable(r, true);
        }
        catch (Exception e) {e.printStackTrace();}
    }
	
	/**
	 * Every unfinished tracked Future is cancelled with interrupt; work that others queued on the
	 * executor (such as an edition parse) stays. Both registries are emptied only when the list
	 * held something.
	 */
	public void cancelTasks()
	{
		try
		{
            synchronized (ReaderThreadPoolManager.this) {
                if (mFutureList != null && mFutureList.size() > 0)
                {
                    for (Future<?> task : mFutureList)
                    {
                        if (task != null && !task.isDone())
                            task.cancel(true);
                    }
                    mRunnerMap.clear();
                    mFutureList.clear();
                }
            }
        }
		catch(Exception e){e.printStackTrace();}
	}
	
	public void removeRunnable(Runnable r)
    {
        removeRunnable(r, false);
    }
	
	/**
	 * Finds the Future through the Runnable; with mayInterruptIfRunning false the task is only
	 * untracked and still runs or stays queued, while true cancels it with interrupt first. An
	 * unknown Runnable leaves both registries as they were.
	 */
	public synchronized void removeRunnable(Runnable r, boolean mayInterruptIfRunning)
	{
		try
        {
            Future f = mRunnerMap.get(r);
            if(f!=null) {
                if (mayInterruptIfRunning)
                    f.cancel(true);
                mFutureList.remove(f);
            }
            mRunnerMap.remove(r);
			if(Consts.isDebug) Log.w(TAG, "[Remove] FutureList: " + mFutureList.size());
		}
		catch(Exception e){e.printStackTrace();}
	}

}
