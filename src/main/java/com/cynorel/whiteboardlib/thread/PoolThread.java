package com.cynorel.whiteboardlib.thread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 继承Thread类，重写run方法，任务执行
 */
public class PoolThread extends Thread {
    private Runnable task;
    private AtomicInteger liveCounter;
    public PoolThread(Runnable task,AtomicInteger liveCounter) {
        this.task=task;
        this.liveCounter=liveCounter;
    }
    @Override
    public void run() {
        try {

            this.task.run();
        } finally {
            // Decrements the factory's shared counter whether the task returns or throws.
            System.out.println("terminate no "+ liveCounter.getAndDecrement()+" Threads");
        }
        // A pool's thread is given the executor's worker, which is no erase task: each EraseTask
        // clears its group and goes back to the pool at the end of its own run.
    }

}
