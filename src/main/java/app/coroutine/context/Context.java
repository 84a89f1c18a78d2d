/*
 * An immutable set of elements, each stored under its own key. EmptyContext holds none, an element
 * holds itself, and CombinedContext chains several.
 */
package app.coroutine.context;

import kotlin.jvm.functions.Function2;

public interface Context {
    /** Applies the operation to the accumulated value and each element, oldest first. */
    Object fold(Object initial, Function2 operation);

    /** This context with the other's elements added, an element of the other replacing one under the same key. */
    Context plus(Context context);

    /** This context without the element under the key; the same context when there is none. */
    Context minusKey(ContextKey key);

    /** The element under the key, or null. */
    ContextElement get(ContextKey key);
}
