/* Stand-in for Flutter's method call, which no registry here serves: a name and its arguments. */
package v1;

import java.util.Map;

public final class j_2 {

    /** The method name. */
    public final String a;
    private final Map<String, Object> arguments;

    public j_2(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** One argument by key, or null when it is missing. */
    public Object a(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
