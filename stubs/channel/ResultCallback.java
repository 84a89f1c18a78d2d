/*
 * Stand-in for the Flutter embedding's answer to one method call from the Dart side.
 */
package channel;

public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
