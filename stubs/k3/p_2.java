/*
 * Stand-in for the Kotlin function type of two arguments, which context folding takes.
 */
package k3;

public interface p_2 {
    Object f(Object first, Object second);
}
