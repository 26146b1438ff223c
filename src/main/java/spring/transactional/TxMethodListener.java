/*
 * Runs Spring transactions around calls that the aop event layer intercepts on methods carrying
 * Spring's Transactional annotation within the configured packages. Once Spring has built the bean
 * with its transaction manager, afterPropertiesSet registers the bean on that pointcut.
 * Transaction attributes are resolved once per method signature and then cached in a static map
 * shared by all instances: before fills the map, and exception reads it.
 */
package spring.transactional;

import aop.advisor.AnnotationPointcut;
import aop.event.BeforeEvent;
import aop.event.ReturnEvent;
import aop.event.ThrowableEvent;
import aop.impl.EventsImpl;
import aop.listener.AbstractMethodListener;
import aop.listener.MethodListener;
import aop.vo.MethodVo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.util.ClassUtils;

/**
 * Begins a transaction before each matched call, commits on return and rolls back on exception,
 * as the attribute's rules say,
 * passing the status through the event data.
 */
public class TxMethodListener extends AbstractMethodListener implements InitializingBean {
    /**
     * Set by TransactionConfigurationSelector during import selection; read when this bean
     * finishes initialising.
     */
    public static String packages;

    /**
     * Passing false means non-public methods also get their Transactional attributes resolved.
     */
    private final AnnotationTransactionAttributeSource transactionAttributeSource = new AnnotationTransactionAttributeSource(false);

    /**
     * Keyed by the event's method signature string; exception relies on before having already
     * stored the entry for the same signature.
     */
    private final static ConcurrentMap<String, TransactionAttribute> transactionAttributeMap = new ConcurrentHashMap<>();

    private final PlatformTransactionManager transactionManager;

    public TxMethodListener(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The bean only starts receiving events from this point on, once its transaction manager
        // is in place.
        add(packages, this);
    }

    @Override
    public void before(BeforeEvent event) {
        // The runtime class of the target is used, so annotations on a subclass or its class level
        // are taken into account.
        TransactionAttribute definition = getTransactionAttribute(event.getThis().getClass(), event.getMethodSignature());
        TransactionStatus status = transactionManager.getTransaction(definition);
        // Stashing the status in the event data lets afterReturn or exception for the same call
        // finish exactly this transaction.
        event.setData(status);
    }


    @Override
    public void afterReturn(ReturnEvent event) {
        TransactionStatus status = (TransactionStatus) event.getData();
        transactionManager.commit(status);
    }

    @Override
    public void exception(ThrowableEvent event) {
        TransactionStatus status = (TransactionStatus) event.getData();
        // Under Spring's default rules an unchecked exception such as IllegalStateException rolls
        // back, while a checked IOException commits unless rollbackFor lists it.
        if (transactionAttributeMap.get(event.getMethodSignature()).rollbackOn(event.getThrowable())) {
            transactionManager.rollback(status);
        } else {
            transactionManager.commit(status);
        }
    }

    private TransactionAttribute getTransactionAttribute(Class clz, String signature) {
        TransactionAttribute transactionAttribute = transactionAttributeMap.get(signature);
        if (transactionAttribute != null) {
            return transactionAttribute;
        }

        MethodVo methodVo = MethodVo.of(signature);
        Method method = getMethod(clz, methodVo.getClassName(), methodVo.getMethodName(), methodVo.getParamTypes());
        // Passing clz as the target class lets Spring prefer the most specific method and
        // class-level annotations.
        transactionAttribute = transactionAttributeSource.getTransactionAttribute(method, clz);

        transactionAttributeMap.put(signature, transactionAttribute);
        return transactionAttribute;
    }

    /**
     * First method declared directly on class className with the same name and parameter type names, or null.
     */
    private static Method getMethod(Class<?> clz, String className, String methodName, String[] paramTypes) {
        // The declaring class is loaded through the target's class loader, and getDeclaredMethods
        // skips inherited methods.
        Method[] methods = ClassUtils.resolveClassName(className, clz.getClassLoader()).getDeclaredMethods();
        return Arrays.stream(methods)
                .filter(m -> m.getName().equals(methodName))
                .filter(m -> Arrays.equals(MethodVo.getParamTypes(m.getParameterTypes()), paramTypes))
                .findFirst()
                .orElse(null);
    }

    /**
     * Both the selector and afterPropertiesSet register listeners through this pointcut, which
     * matches the package scope and Spring's Transactional annotation.
     */
    public static void add(String packages, MethodListener listener) {
        EventsImpl.getInstance().addEventListener(new AnnotationPointcut(packages,
                org.springframework.transaction.annotation.Transactional.class.getName()), listener);
    }
}
