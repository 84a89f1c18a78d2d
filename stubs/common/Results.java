/*
 * Stand-in for the Kotlin standard library's Unit, the value a finished task returns.
 */
package common;

import kotlin.Unit;

public final class Results {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private Results() {
    }
}
