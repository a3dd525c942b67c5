package com.renmeza.qcylibrary.worker;

/**
 * A unit of work run by WorkerDispatcher. process() receives the listener, and the worker ends by
 * calling onComplete(), which reports to that listener once: onCancel when cancel() was called
 * first, onComplete otherwise. Subclasses define equals so a queue can spot duplicates.
 */
public abstract class BaseWorker {
    private IWorkerListener mListener;
    private boolean isCanceled;

    public void process(IWorkerListener listener) {
        mListener = listener;
    }

    /**
     * Marks the worker cancelled and ends it at once when it is running. A worker not yet started
     * reports onCancel when it ends.
     */
    public void cancel() {
        isCanceled = true;
        onComplete();
    }

    public void onComplete() {
        IWorkerListener listener = mListener;
        // Cleared first, so a late response after cancel() reports nothing a second time.
        mListener = null;
        if (listener == null) {
            return;
        }
        if (isCanceled) {
            listener.onCancel(this);
        } else {
            listener.onComplete(this);
        }
    }
}
