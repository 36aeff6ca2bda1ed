package app.task;

import executor.BaseTaskExecutor;

import java.util.concurrent.Executors;

/**
 * Process-wide executor. Any kind other than 1 builds a nested kind-1 executor to use as its lock.
 */
public final class TaskExecutor extends BaseTaskExecutor {
  public static volatile TaskExecutor instance;
  // Kind 1 holds a plain lock object; the shared instance holds a kind-1 executor here.
  public final Object lock;

  public TaskExecutor(int kind) {
    switch (kind) {
      case 1:
        lock = new Object();
        // The pool is created but not kept.
        Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        return;
      default:
        lock = new TaskExecutor(1);
        return;
    }
  }

  /**
   * Double-checked lazy creation. Because the field is volatile, the unlocked read sees a fully
   * built instance.
   */
  public static TaskExecutor getInstance() {
    if (instance != null)
      return instance;
    // The second null check stops two threads that both saw null from each creating an instance.
    synchronized (TaskExecutor.class) {
      if (instance == null)
        instance = new TaskExecutor(0);
    }
    return instance;
  }
}
