/*
 * Stand-in for the Kotlin standard library's thread helper: runs the task on a new started
 * WorkerThread. The int is the replaced helper's default-argument mask, all its defaults kept.
 */
package background;

import tasks.Task;

import worker.WorkerThread;

public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    public static WorkerThread execute(Task task, int defaultsMask) {
        WorkerThread thread = new WorkerThread(task);
        thread.start();
        return thread;
    }
}
