package com.cynorel.whiteboardlib.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    public static ThreadPoolExecutor executor;
    static {
        // Core size is the processor count and the maximum is twice that plus one. Extra threads
        // start only once the 1024-slot queue is full, and beyond that AbortPolicy throws
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors()*2+1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(1024), new PoolThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }
}
