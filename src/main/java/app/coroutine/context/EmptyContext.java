/*
 * Context with no elements, shared as the single INSTANCE. Folding returns the initial value, get
 * returns null, and minusKey and plus return the unchanged side. Other classes compare against
 * INSTANCE by identity to detect emptiness.
 */
package app.coroutine.context;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

public final class EmptyContext implements Context, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public final Context minusKey(ContextKey key) {
        return (Context)this;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Context plus(Context context) {
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
