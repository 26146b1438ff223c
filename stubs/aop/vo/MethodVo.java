// Stand-in for the aop library.
package aop.vo;

import java.util.Arrays;

/**
 * A method signature taken apart; see aop.Events for how it is written.
 */
public class MethodVo {
    private final String className;
    private final String methodName;
    private final String[] paramTypes;

    private MethodVo(String className, String methodName, String[] paramTypes) {
        this.className = className;
        this.methodName = methodName;
        this.paramTypes = paramTypes;
    }

    public static MethodVo of(String signature) {
        String[] parts = signature.split("[(,)]");
        int dot = parts[0].lastIndexOf('.');
        return new MethodVo(parts[0].substring(0, dot), parts[0].substring(dot + 1), Arrays.copyOfRange(parts, 1, parts.length));
    }

    public static String[] getParamTypes(Class<?>[] types) {
        return Arrays.stream(types).map(Class::getName).toArray(String[]::new);
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getParamTypes() {
        return paramTypes;
    }
}
