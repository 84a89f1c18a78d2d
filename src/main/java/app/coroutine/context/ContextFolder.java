/*
 * Two-argument operation passed to fold. Kind 0 builds the comma-separated text of a context, and
 * any other kind adds one element to an accumulated context. The adding branch keeps every key
 * unique and keeps any interceptor element outermost.
 */
package app.coroutine.context;

import t3.s_2;
import kotlin.jvm.functions.Function2;

public final class ContextFolder implements Function2 {
    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object accumulated, Object item) {
        switch (this.kind) {
        case 0:
            // Joins the elements into a comma-separated text
            String text = (String)accumulated;
            ContextElement element = (ContextElement)item;
            // While the accumulator is still empty the element's text is used alone, so the joined
            // text never starts with a comma.
            return text.length() == 0 ? element.toString() : text + ", " + element;

        default:
            // Adds an element to a context, keeping the interceptor as the last element
            Context context = (Context)accumulated;
            ContextElement added = (ContextElement)item;
            // Removing the added element's key first means an existing element under that key is
            // replaced rather than kept twice.
            Context remaining = context.minusKey(added.getKey());
            EmptyContext empty = EmptyContext.INSTANCE;
            Context combined;
            if (remaining == empty) {
                combined = added;
            } else {
                // If an interceptor is present it is taken out and put back as the outermost
                // element, so a get walk from the outside finds it first.
                s_2 interceptor = (s_2)remaining.get(InterceptorKey.INSTANCE);
                if (interceptor == null) {
                    combined = new CombinedContext(remaining, added);
                } else {
                    remaining = remaining.minusKey(InterceptorKey.INSTANCE);
                    if (remaining == empty) {
                        combined = new CombinedContext(added, interceptor);
                    } else {
                        // For example, a remaining context [A, I] plus an added B becomes [[A, B],
                        // I].
                        combined = new CombinedContext(new CombinedContext(remaining, added), interceptor);
                    }
                }
            }
            return combined;
        }
    }
}
