package com.renmeza.manager;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the app's shared background thread pool. Some tasks loop for a long time (scan keeping,
 * alarm volume), so idle threads are added on demand rather than queueing behind them.
 */
public class ThreadPoolManager {
    private static ThreadPoolProxy normalThreadPoolProxy;

    public static ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            synchronized (ThreadPoolManager.class) {
                if (normalThreadPoolProxy == null) {
                    normalThreadPoolProxy = new ThreadPoolProxy(5, 64, 60);
                }
            }
        }
        return normalThreadPoolProxy;
    }

    public static class ThreadPoolProxy {
        private final ThreadPoolExecutor mExecutor;

        ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
            mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        public void execute(Runnable task) {
            if (task != null) {
                mExecutor.execute(task);
            }
        }
    }
}
