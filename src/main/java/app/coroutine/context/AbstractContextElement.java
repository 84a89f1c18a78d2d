/*
 * Base for one context element that also acts as a context holding only itself. Folding applies
 * the operation once to this element, and plus merges another context into it through the adding
 * branch of ContextFolder.
 */
package app.coroutine.context;

import kotlin.jvm.functions.Function2;

public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public Context minusKey(ContextKey key) {
        return t1.a_2.q(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return t1.a_2.m(this, key);
    }

    @Override
    public final Context plus(Context context) {
        // An empty argument leaves this element as the result. Otherwise each element of the
        // argument is folded onto this one, so an incoming element with the same key replaces this
        // one.
        return context == EmptyContext.INSTANCE ? (Context)this : (Context)context.fold(this, new ContextFolder(1));
    }
}
