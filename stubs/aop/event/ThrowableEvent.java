// Stand-in for the aop library.
package aop.event;

public class ThrowableEvent extends BeforeEvent {
    public ThrowableEvent(BeforeEvent before) {
        super(before);
    }
}
