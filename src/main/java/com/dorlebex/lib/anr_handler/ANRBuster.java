/*
 * Runs the listener's onStart on a single worker thread and waits for it on the caller's thread.
 * It reports onSuccess if onStart returns within 3500 ms and onANRDetected if it does not. After
 * start returns, isFinished reports true to any thread.
 */
package com.dorlebex.lib.anr_handler;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ANRBuster {

	private ExecutorService executorService;
	private ANRBusterListener mANRBusterListener;
	private Future longRunningTaskFuture;
	/**
	 * Volatile so a thread other than the one calling start sees the flag once it is set.
	 */
	private volatile boolean isFinished = false;
	
	private boolean isRunning = false;
	/**
	 * The wait is ANR_TIMEOUT minus TIMEOUT_MARGIN: 5000 − 1500 = 3500 ms.
	 */
	private int ANR_TIMEOUT = 5000;
	private int TIMEOUT_MARGIN = 1500;
	private Timer timer;
	private TimerTask mTimerTask;
	private boolean success = true;
	private Handler mainThreadHandler;

	public ANRBuster(ANRBusterListener anrBusterListener) {
		mANRBusterListener = anrBusterListener;
		executorService = Executors.newSingleThreadExecutor();
		timer = new Timer();
		mainThreadHandler = new Handler(Looper.myLooper());
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				success = false;
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						mANRBusterListener.onANRDetected();
					}
				});
				
				thread.interrupt();
				synchronized (thread) {
					thread.notify();
				}
			}
		};

	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				timer.schedule(mTimerTask, ANR_TIMEOUT - TIMEOUT_MARGIN);
				mANRBusterListener.onStart();
			} catch (Exception e) {
			}
			timer.cancel();
			timer.purge();
			if(success) {
				mANRBusterListener.onSuccess();
				synchronized (thread) {
					thread.notify();
				}
			}
				
			

		}
	};
	private Thread thread = new Thread(mRunnable);
	

	// This is the task we want to run in seperate thread with its own timeout.
	Callable<Boolean> mCallable = new Callable<Boolean>() {

		@Override
		public Boolean call() throws Exception {
			// Runs on the executor's thread, not on the one that called start.
			mANRBusterListener.onStart();
			return true;
		}
	};

	public void start() {
		// Submit the callable task, schedules threads immediately
		try {
			// Blocks the caller until onStart returns or 3500 ms pass.
			executorService.submit(mCallable).get(
					ANR_TIMEOUT - TIMEOUT_MARGIN, TimeUnit.MILLISECONDS);
			mANRBusterListener.onSuccess();
		} catch (ExecutionException e) {
			// If onStart throws, neither onSuccess nor onANRDetected is called; the trace is
			// printed and start still finishes.
			e.printStackTrace();
		} catch (TimeoutException e) {
			// The timeout occurred
			mANRBusterListener.onANRDetected();
		} catch (InterruptedException e) {
			// An interrupted wait likewise reports no outcome.
			e.printStackTrace();
			// Unable to fetch result or abnormal interruption.
		}
		timer.cancel();
		// Set after every caught outcome, since each catch falls through to here.
		isFinished = true;
	}

	public boolean isFinished() {
		return isFinished;
	}
}
