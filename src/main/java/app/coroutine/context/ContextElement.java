/*
 * One element of a context, itself a context holding only that element.
 */
package app.coroutine.context;

public interface ContextElement extends Context {
    ContextKey getKey();
}
