/*
 * Stand-in for the Flutter embedding's method call: f is the method name, B(key) an argument.
 */
package e2;

import java.util.Map;

public final class s_2 {
    public final String f;
    private final Map<String, Object> arguments;

    public s_2(String method, Map<String, Object> arguments) {
        this.f = method;
        this.arguments = arguments;
    }

    public Object B(String key) {
        return this.arguments == null ? null : this.arguments.get(key);
    }
}
