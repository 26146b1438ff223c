// Stand-in for the aop library.
package aop.event;

public class ReturnEvent extends BeforeEvent {
    private Object returnValue;

    public ReturnEvent(BeforeEvent before, Object returnValue) {
        super(before);
        this.returnValue = returnValue;
    }

    public Object getReturn() {
        return returnValue;
    }

    public void $return(Object returnValue) {
        this.returnValue = returnValue;
    }
}
