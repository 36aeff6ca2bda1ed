package executor;

/** The base of the app's task executors. */
public abstract class BaseTaskExecutor {
}
