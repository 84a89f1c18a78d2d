/*
 * Key under which a context stores one element; keys are compared with equals.
 */
package app.coroutine.context;

public interface ContextKey {
}
