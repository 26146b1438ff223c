// Stand-in for the aop library.
package aop.event;

public class ThrowableEvent extends BeforeEvent {
    private final Throwable throwable;

    public ThrowableEvent(BeforeEvent before, Throwable throwable) {
        super(before);
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
