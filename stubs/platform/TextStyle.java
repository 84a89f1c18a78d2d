/*
 * Stand-in for the AndroidX big-text notification style: bigText shows when expanded.
 */
package platform;

public final class TextStyle {
    public CharSequence bigText;

    public TextStyle(int kind, boolean unused) {
    }
}
