package common;

/**
 * Runs a wrapped task when posted (kind 12: a page task posted until its view has a size).
 */
public class RunnableWrapper implements Runnable {
    public final Runnable task;
    public final int kind;

    public RunnableWrapper(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        task.run();
    }
}
