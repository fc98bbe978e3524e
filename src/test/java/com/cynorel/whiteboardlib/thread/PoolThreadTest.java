/*
 * Starts a thread from PoolThreadFactory with a plain Runnable and asserts that it ends without an
 * uncaught throwable.
 */
package com.cynorel.whiteboardlib.thread;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PoolThreadTest {

    @Test
    public void aPoolThreadEndsWithoutThrowingWhenItsTaskIsTheExecutorsWorker() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // the executor hands the factory its own worker, a plain Runnable
        Thread thread = new PoolThreadFactory().newThread(() -> { });
        // The handler records anything thrown on the new thread, which the test thread could not
        // otherwise see. join makes the check wait until that thread has ended.
        thread.setUncaughtExceptionHandler((t, e) -> thrown.set(e));
        thread.start();
        thread.join();
        assertNull(thrown.get());
    }
}
