/* Stand-in for Flutter's method call, which no registry here serves: a name and its arguments. */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {

    /** The method name. */
    public final String method;
    /**
     * Private Map here; Flutter's is a public Object.
     */
    private final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One argument by key, or null when it is missing. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
