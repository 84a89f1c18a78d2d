/*
 * The key of the interceptor element, which ContextFolder keeps outermost in a context.
 */
package app.coroutine.context;

public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }
}
