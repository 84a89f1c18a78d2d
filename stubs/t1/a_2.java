/*
 * Stand-in for the Kotlin standard library's default methods of a context element: q is its
 * minusKey, m its get.
 */
package t1;

import app.coroutine.context.Context;
import app.coroutine.context.ContextElement;
import app.coroutine.context.ContextKey;
import app.coroutine.context.EmptyContext;

public final class a_2 {
    private a_2() {
    }

    public static Context q(ContextElement element, ContextKey key) {
        return element.getKey().equals(key) ? EmptyContext.INSTANCE : element;
    }

    public static ContextElement m(ContextElement element, ContextKey key) {
        return element.getKey().equals(key) ? element : null;
    }
}
