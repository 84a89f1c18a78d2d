/*
 * Chain of context elements in which each node pairs a left context with one element, and the
 * innermost left link is a single element. get walks from the outer element inwards, while fold
 * recurses into left first and so visits the oldest element first. minusKey rebuilds only the
 * nodes outside the removed element and returns the same node when nothing changes. plus and
 * toString both work through ContextFolder, and equality ignores order.
 */
package app.coroutine.context;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CombinedContext implements Context, Serializable {
    public final Context left;
    public final ContextElement element;

    public CombinedContext(Context left, ContextElement element) {
        super();
        this.left = left;
        this.element = element;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // Recursing before applying gives the oldest-first order, e.g. [A, B] yields
        // op(op(initial, A), B).
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CombinedContext) {
                CombinedContext otherContext = (CombinedContext)other;
                // Each size starts at 2 for a node's own element plus its left link, and rises by
                // one for each further nested node.
                int thisSize = 2;
                CombinedContext cursor = otherContext;
                int otherSize = 2;

               // Counts the elements of both contexts before comparing them
               while (true) {
                  if (cursor.left instanceof CombinedContext) {
                        cursor = (CombinedContext)cursor.left;
                  } else {
                        cursor = null;
                  }

                  if (cursor == null) {
                        cursor = this;

                        while (true) {
                              if (cursor.left instanceof CombinedContext) {
                                 cursor = (CombinedContext)cursor.left;
                              } else {
                                 cursor = null;
                              }

                              if (cursor == null) {
                                 // Only contexts with the same number of elements are compared
                                 // element by element. Then each element of this context must be
                                 // matched, through Intrinsics.areEqual, by what the other context returns
                                 // for that key, so order does not matter.
                                 if (otherSize == thisSize) {
                                    CombinedContext current = this;

                                    boolean containsAll;
                                    while (true) {
                                       ContextElement currentElement = current.element;
                                       if (!Intrinsics.areEqual(otherContext.get(currentElement.getKey()), currentElement)) {
                                          containsAll = false;
                                          break;
                                       }

                                       Context currentLeft = current.left;
                                       if (!(currentLeft instanceof CombinedContext)) {
                                          // Reaching a left link that is not a node ends the walk,
                                          // and the cast requires that link to be a single
                                          // element.
                                          ContextElement lastElement = (ContextElement)currentLeft;
                                          containsAll = Intrinsics.areEqual(otherContext.get(lastElement.getKey()), lastElement);
                                          break;
                                       }

                                       current = (CombinedContext)currentLeft;
                                    }

                                    if (containsAll) {
                                       return true;
                                    }
                                 }

                                 return false;
                              }

                              ++thisSize;
                        }
                  }

                  ++otherSize;
               }
            } else {
               return false;
            }
        } else {
         return true;
        }
    }

    @Override
    public final Context minusKey(ContextKey key) {
        // When this node's element holds the key, dropping it is just a matter of returning the
        // left side.
        ContextElement found = this.element.get(key);
        Context left = this.left;
        Context reduced;
        if (found != null) {
            reduced = left;
        } else {
            reduced = left.minusKey(key);
            // An unchanged left means the key was absent, so the same node is returned. Callers
            // can then detect "nothing removed" by identity.
            if (reduced == left) {
                reduced = this;
            } else if (reduced == EmptyContext.INSTANCE) {
                // If the left side emptied out, the bare element is returned, so no node ever
                // wraps EmptyContext.
                reduced = this.element;
            } else {
                reduced = new CombinedContext(reduced, this.element);
            }
        }

        return reduced;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        CombinedContext current = this;

        while (true) {
            ContextElement found = current.element.get(key);
            if (found != null) {
                return found;
            }

            Context left = current.left;
            if (!(left instanceof CombinedContext)) {
                // The innermost link is not a node, so its own get ends the search and may return
                // null.
                return left.get(key);
            }

            current = (CombinedContext)left;
        }
    }

    @Override
    public final int hashCode() {
        // Summing the parts recursively adds up the element hashes, which does not depend on order
        // and so agrees with equals.
        return this.left.hashCode() + this.element.hashCode();
    }

    @Override
    public final Context plus(Context context) {
        return context == EmptyContext.INSTANCE ? (Context)this : (Context)context.fold(this, new ContextFolder(1));
    }

    @Override
    public final String toString() {
        // For example, elements A then B print as [A, B].
        return "[" + (String)this.fold("", new ContextFolder(0)) + ']';
    }
}
