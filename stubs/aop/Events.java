// Stand-in for the aop library.
package aop;

import aop.listener.MethodListener;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.matcher.ElementMatcher;

/**
 * Tells the listeners of each call of the methods that they were added for.
 */
public interface Events {
    /**
     * The method written as in a.B.m(int,java.lang.String).
     */
    void addEventListener(String methodSignature, MethodListener listener);

    void addEventListener(ElementMatcher<? super MethodDescription> pointcut, MethodListener listener);
}
