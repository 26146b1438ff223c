// Stand-in for the aop library.
package aop.event;

/**
 * One call, with the data that one listener keeps for it.
 */
public class BeforeEvent {
    private final Object target;
    private final String methodSignature;
    private Object data;

    public BeforeEvent(Object target, String methodSignature) {
        this.target = target;
        this.methodSignature = methodSignature;
    }

    /**
     * The same call once it has run, with the data set before it.
     */
    protected BeforeEvent(BeforeEvent before) {
        this(before.target, before.methodSignature);
        data = before.data;
    }

    public Object getThis() {
        return target;
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
