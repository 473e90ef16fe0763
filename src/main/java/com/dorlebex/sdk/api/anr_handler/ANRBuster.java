/*
 * Runs the listener's onStart on a single background thread and blocks the caller of start() for
 * at most ANR_TIMEOUT - TIMEOUT_MARGIN ms while it waits. If onStart returns in time, onSuccess is
 * called; if the wait runs out, onANRDetected is called instead. Both callbacks run on the thread
 * that called start(). Afterwards the Timer is cancelled and isFinished is set, which isFinished()
 * reports.
 */
package com.dorlebex.sdk.api.anr_handler;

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

public class ANRBuster
{
    private Future longRunningTaskFuture;

    public boolean isFinished()
    {
        return isFinished;
    }

    /**
     * Volatile so the value written at the end of start() is seen by any other thread calling
     * isFinished().
     */
    private volatile boolean isFinished = false;
    private boolean isRunning = false;

    /**
     * Milliseconds; the wait in start() is 5000 - 1500 = 3500 ms.
     */
    private int ANR_TIMEOUT = 5000;
    private int TIMEOUT_MARGIN = 1500;

    private boolean success = true;

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private Timer timer = new Timer();
    private TimerTask mTimerTask;

    private Handler mainThreadHandler = new Handler(Looper.myLooper());

    private ANRBusterListener mANRBusterListener;

    public ANRBuster(ANRBusterListener mANRBusterListener)
    {
        this.mANRBusterListener = mANRBusterListener;
        mTimerTask = new TimerTask() {
            @Override
            public void run()
            {
                success = false;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        mANRBusterListener.onANRDetected();
                    }
                });
                thread.interrupt();
                synchronized (thread)
                {
                    thread.notify();
                }
            }
        };
    }

    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {

            try
            {
                timer.schedule(mTimerTask, ANR_TIMEOUT - TIMEOUT_MARGIN);
                mANRBusterListener.onStart();
            }
            catch (Exception e)
            {

            }

            timer.cancel();
            timer.purge();
            if (success)
            {
                mANRBusterListener.onSuccess();
                synchronized (thread)
                {
                    thread.notify();
                }
            }
        }
    };

    Callable<Boolean> mCallable = new Callable<Boolean>()
    {
        @Override
        public Boolean call() throws Exception
        {
            mANRBusterListener.onStart();
            return true;
        }
    };

    private Thread thread = new Thread(mRunnable);

    public void start()
    {
        try
        {
            // Waits for the listener's onStart to finish, up to the ANR threshold minus a margin
            executorService.submit(mCallable).get(ANR_TIMEOUT - TIMEOUT_MARGIN, TimeUnit.MILLISECONDS);
            mANRBusterListener.onSuccess();
        }
        catch (ExecutionException e)
        {
            // onStart threw: the cause is printed and neither onSuccess nor onANRDetected is
            // called.
            e.printStackTrace();
        }
        catch (TimeoutException e)
        {
            // Timing out does not cancel the submitted task, so onStart may still be running when
            // this is called.
            mANRBusterListener.onANRDetected();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // Reached on every path, including the printed exceptions, so isFinished is true once
        // start() returns.
        timer.cancel();
        isFinished = true;
    }

}
