/*
 * Runs queued BaseWorker tasks one at a time, in list order, starting the head of the list
 * whenever nothing is running. Each add call tries to start a worker right away on the calling
 * thread. The running worker stays in the list until it calls back onComplete or onCancel through
 * IWorkerListener. That callback clears the current slot and posts a message, so the next head
 * starts later from the Handler's looper rather than inside the callback. The add methods, the
 * callbacks and the Handler all share the list and the current-worker field.
 */
package com.renmeza.qcylibrary.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class WorkerDispatcher implements IWorkerListener, Handler.Callback {
    /**
     * Each call builds a new dispatcher with its own queue and Handler, so workers share ordering
     * only when they are added through the same returned object.
     */
    public static WorkerDispatcher getInstance() {
        return new WorkerDispatcher();
    }

    private static final int MSG_SCHEDULE_NEXT = 18;
    /**
     * pending workers, processed in order
     */
    private List<BaseWorker> mWorkRequestList;

    private BaseWorker mCurrentWorkRequest;

    private Handler mHandler;

    private WorkerDispatcher() {
        mWorkRequestList = new LinkedList<>();
        // The Handler is bound to the looper of the constructing thread, so the dispatcher has to
        // be created on a thread with a Looper for the deferred next-start messages to run.
        mHandler = new Handler(Looper.myLooper(), this);
    }

    /**
     * Compares using the argument's equals, so a different object equal to a queued one counts.
     * The running worker is still in the list, so it counts too.
     */
    public synchronized boolean isHasWorker(BaseWorker worker) {
        boolean ret = false;
        for (BaseWorker workerItem : mWorkRequestList) {
            if (worker.equals(workerItem)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * A worker to last of worker queue
     *
     * @param worker tobe added worker
     */
    public synchronized void addWorkerToLast(BaseWorker worker) {
        Log.e("synchroized","addWorkerToLast");
        mWorkRequestList.add(worker);
        scheduleNextRequest();
    }

    /**
     * Skips both the add and the start attempt when an equal worker is already queued or running.
     */
    public synchronized  void addWorkerToLastCheck(BaseWorker worker)
    {
        if(!mWorkRequestList.contains(worker))
        {
            mWorkRequestList.add(worker);
            scheduleNextRequest();
        }

    }

    public synchronized void addWorkerToNextCheck(BaseWorker worker)
    {
        Log.e("synchroized","addWorkerToNext");
        if(!mWorkRequestList.contains(worker))
        {
            // Index 0 puts this worker ahead of the running one, which is still in the list, so it
            // is the next one picked when the current worker finishes.
            mWorkRequestList.add(0,worker);
            scheduleNextRequest();
        }

    }

    /**
     * A worker to top of worker queue
     *
     * @param worker tobe added worker
     */
    public synchronized void addWorkerToNext(BaseWorker worker) {
        Log.e("synchroized","addWorkerToNext");
        // Index 0 puts this worker ahead of any running one still in the list, so it is picked
        // next. The running worker keeps going and is removed later in onComplete or onCancel.
        mWorkRequestList.add(0, worker);
        scheduleNextRequest();
    }

    public synchronized void removeWorker(BaseWorker worker) {
        mWorkRequestList.remove(worker);
    }


    /**
     * A worker is canceled
     */
    @Override
    public void onCancel(BaseWorker worker) {
        // Removing first means the later get(0) cannot return this finished worker. A callback
        // from a worker that isn't the current one only drops it from the queue.
        mWorkRequestList.remove(worker);
        if (worker == mCurrentWorkRequest) {
            mCurrentWorkRequest = null;
            // A zero-delay message defers the next start to the Handler's looper, so the next
            // worker's process call does not run nested inside this callback.
            scheduleNextRequest(0);
        }
    }

    /**
     * A worker is completed
     */
    @Override
    public void onComplete(BaseWorker worker) {
        mWorkRequestList.remove(worker);
        if (worker == mCurrentWorkRequest) {
            mCurrentWorkRequest = null;
            scheduleNextRequest(0);
        }
    }


    /**
     * start the first queued worker if none is running
     */
    private synchronized void scheduleNextRequest() {
        // Only one worker runs at a time; an add while one is running just queues.
        if (mCurrentWorkRequest != null) {
            return;
        }

        if (mWorkRequestList == null || mWorkRequestList.isEmpty()) {
            return;

        }
        // The head stays in the list while it runs and is removed only when it reports completion
        // or cancellation.
        mCurrentWorkRequest = mWorkRequestList.get(0);
        mCurrentWorkRequest.process(this);
    }

    /**
     * scheduler next worker request by time
     *
     * @param delayTime the request is delay of ms
     */
    private synchronized void scheduleNextRequest(int delayTime) {
        mHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_NEXT, delayTime);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCHEDULE_NEXT:
                scheduleNextRequest();
                break;
            default:
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing here.
        return false;
    }
}
