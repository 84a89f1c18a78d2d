/*
 * Stand-in for the Kotlin coroutines interceptor element, stored under InterceptorKey.
 */
package t3;

import app.coroutine.context.ContextElement;

public interface s_2 extends ContextElement {
}
