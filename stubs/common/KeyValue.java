/*
 * Stand-in for the Kotlin standard library's Pair, as the code builds map entries with it.
 */
package common;

public final class KeyValue {
    public final Object first;
    public final Object second;

    public KeyValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
