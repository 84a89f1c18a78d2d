/*
 * Stand-in for the Kotlin standard library's Charsets, handed on to kotlin-stdlib.
 */
package encoding;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;

    private Charsets() {
    }
}
