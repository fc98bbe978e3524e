/*
 * Creates each pool thread as a PoolThread that shares one counter. The factory increments the
 * counter and the thread decrements it when it ends, so the counter tracks live threads.
 */
package com.cynorel.whiteboardlib.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义ThreadFactory，创建PoolThread并计数
 */
public class PoolThreadFactory implements ThreadFactory {
    private AtomicInteger threadCounter = new AtomicInteger(0);//多线程环境，AtomicInteger安全

    @Override
    public Thread newThread(Runnable r) {
        System.out.println("create no " + threadCounter.incrementAndGet() + " Threads");
        return new PoolThread(r,threadCounter);//调用PoolThread实现具体的工作
    }

}
