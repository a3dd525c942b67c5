package com.renmeza.qcylibrary.worker;

/**
 * Told once when a worker ends, either cancelled or completed.
 */
public interface IWorkerListener {
    void onCancel(BaseWorker worker);

    void onComplete(BaseWorker worker);
}
