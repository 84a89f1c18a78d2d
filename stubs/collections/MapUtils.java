/*
 * Stand-in for the Kotlin standard library's mapOf, handed on to kotlin-stdlib.
 */
package collections;

import common.KeyValue;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapUtils {
    private MapUtils() {
    }

    public static Map mapOf(KeyValue... entries) {
        Pair[] pairs = new Pair[entries.length];
        for (int i = 0; i < entries.length; i++) {
            pairs[i] = new Pair<>(entries[i].first, entries[i].second);
        }
        return MapsKt.mapOf(pairs);
    }
}
