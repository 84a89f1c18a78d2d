/*
 * Stand-in for the Kotlin function type of a task without arguments.
 */
package tasks;

public interface Task {
    Object call();
}
