// Stand-in for the aop library.
package aop.listener;

/**
 * Does nothing on the events that a subclass does not override.
 */
public abstract class AbstractMethodListener implements MethodListener {
}
