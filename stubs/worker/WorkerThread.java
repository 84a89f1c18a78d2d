/*
 * Stand-in for the Kotlin standard library's thread helper's thread: runs one task.
 */
package worker;

import tasks.Task;

public final class WorkerThread extends Thread {
    private final Task task;

    public WorkerThread(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.call();
    }
}
