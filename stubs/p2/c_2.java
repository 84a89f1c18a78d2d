/*
 * Stand-in for the Flutter embedding's reply to a message sent to the Dart side.
 */
package p2;

public interface c_2 {
    void t(Object reply);
}
