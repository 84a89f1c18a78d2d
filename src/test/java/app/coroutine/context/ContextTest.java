/*
 * Checks the context rules with small elements keyed by name. plus replaces an element under an
 * equal key and keeps the interceptor last, and get and minusKey find or drop by key. Both return
 * the same instance when nothing changes, fold visits elements oldest first, and equality ignores
 * the order elements were added. Because keys compare by name, a fresh Name("b") finds the element
 * stored under an earlier Name("b").
 */
package app.coroutine.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ContextTest {
    /**
     * Equality and hash come from the name alone, so separate instances with the same name are the
     * same key.
     */
    static final class Name implements ContextKey {
        final String name;

        Name(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Name && ((Name) other).name.equals(this.name);
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }
    }

    /**
     * toString is the value, so a combined context prints as a list such as "[A, B]".
     */
    static class Element extends AbstractContextElement {
        final String value;

        Element(ContextKey key, String value) {
            super(key);
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Keyed by InterceptorKey.INSTANCE and printed as "I".
     */
    static final class Interceptor extends Element implements t3.s_2 {
        Interceptor() {
            super(InterceptorKey.INSTANCE, "I");
        }
    }

    final Element a = new Element(new Name("a"), "A");
    final Element b = new Element(new Name("b"), "B");
    final Element c = new Element(new Name("c"), "C");

    @Test
    public void plusReplacesTheSameKeyAndKeepsTheInterceptorOutermost() {
        Element a2 = new Element(new Name("a"), "A2");
        Interceptor i = new Interceptor();
        // a2 replaces A and is placed as the newest element, giving [B, A2] rather than [A2, B].
        assertEquals("[B, A2]", a.plus(b).plus(a2).toString());
        Context withInterceptor = a.plus(i).plus(b);
        // b was added after i, yet i stays last.
        assertEquals("[A, B, I]", withInterceptor.toString());
        assertSame(i, ((CombinedContext) withInterceptor).element);
        // Adding to the empty context, or adding the empty context, returns the element itself
        // unwrapped.
        assertSame(a, EmptyContext.INSTANCE.plus(a));
        assertSame(a, a.plus(EmptyContext.INSTANCE));
    }

    @Test
    public void getAndMinusKey() {
        Context abc = a.plus(b).plus(c);
        assertSame(b, abc.get(new Name("b")));
        assertNull(abc.get(new Name("z")));
        assertEquals("[A, C]", abc.minusKey(new Name("b")).toString());
        // Removing an absent key returns the same instance.
        assertSame(abc, abc.minusKey(new Name("z")));
        // Removing one of two elements leaves the survivor itself rather than a combined context
        // of one.
        assertSame(c, a.plus(c).minusKey(new Name("a")));
        assertSame(EmptyContext.INSTANCE, a.minusKey(new Name("a")));
    }

    @Test
    public void foldVisitsTheOldestFirst() {
        // With "" as the start value, each element appends "+" and its value in insertion order.
        assertEquals("+A+B+C", a.plus(b).plus(c).fold("", (acc, element) -> acc + "+" + element));
    }

    @Test
    public void equalityIgnoresOrder() {
        Context abc = a.plus(b).plus(c);
        Context cba = c.plus(b).plus(a);
        // c, b, a and a, b, c hold the same elements, so they are equal and hash alike.
        assertEquals(abc, cba);
        assertEquals(abc.hashCode(), cba.hashCode());
        assertNotEquals(abc, a.plus(b));
        assertNotEquals(a.plus(b), a.plus(c));
    }
}
