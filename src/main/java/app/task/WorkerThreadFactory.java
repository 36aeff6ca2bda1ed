/*
 * Names each new thread worker_0, worker_1 and so on, with an atomic counter so threads made at
 * the same time still get distinct numbers.
 */
package app.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the executor's worker threads, numbered. */
public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "worker_" + count.getAndIncrement());
    }
}
