// Stand-in for the aop library.
package aop.listener;

import aop.event.BeforeEvent;
import aop.event.ReturnEvent;
import aop.event.ThrowableEvent;

/**
 * Told before each matched call, then after it returns or throws.
 */
public interface MethodListener {
    default void before(BeforeEvent event) {
    }

    default void afterReturn(ReturnEvent event) {
    }

    default void exception(ThrowableEvent event) {
    }
}
