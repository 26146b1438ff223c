/*
 * Turns the EnableNextTransaction annotation into a transaction setup built on the aop event
 * layer. During import selection it picks the package scope and writes it to the static
 * TxMethodListener.packages. It hooks Spring's own transaction selector so that only
 * AutoProxyRegistrar is imported from it. It then returns TxMethodListener as the class to import.
 * The static field must be set here before the TxMethodListener bean is initialised, because that
 * bean registers itself using it.
 */
package spring.transactional;

import aop.event.ReturnEvent;
import aop.impl.EventsImpl;
import aop.listener.AbstractMethodListener;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.transaction.PlatformTransactionManager;

public class TransactionConfigurationSelector implements ImportSelector, InitializingBean, ApplicationContextAware {

    private static final String PACKAGES_VALUE_NAME = "value";

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        System.out.println("TransactionManagementConfigurationSelector.setTransactionManager()");
    }

    public void afterPropertiesSet() throws Exception {
        System.out.println("TransactionManagementConfigurationSelector2.afterPropertiesSet()");
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        System.out.println("TransactionManagementConfigurationSelector2.setApplicationContext()");
    }

    @Override
    public String[] selectImports(AnnotationMetadata importingClassMetadata) {
        // Attributes come from the EnableNextTransaction annotation on the importing class, which
        // is what triggered this selector.
        Map<String, Object> annotationAttributes = importingClassMetadata.getAnnotationAttributes(EnableNextTransaction.class.getName());
        String packages = (String) annotationAttributes.get(PACKAGES_VALUE_NAME );


        if (packages == null || packages.isEmpty()) {
            String appClassName = importingClassMetadata.getClassName();
            // The package is everything before the last dot, so "com.example.App" gives
            // "com.example"; a class with no package has no dot, so substring(0, -1) throws.
            packages = appClassName.substring(0, appClassName.lastIndexOf("."));
        }

        // Static hand-off: TxMethodListener.afterPropertiesSet reads this value later, so it must
        // be written before that bean is created.
        TxMethodListener.packages = packages;

        // make Spring's TransactionManagementConfigurationSelector import only AutoProxyRegistrar
        EventsImpl.getInstance().addEventListener("org.springframework.transaction.annotation.TransactionManagementConfigurationSelector.selectImports(org.springframework.context.annotation.AdviceMode)", new AbstractMethodListener() {
            @Override
            public void afterReturn(ReturnEvent event) {
                // The listener replaces whatever the hooked method returned with this one-element
                // array, after that method has run.
                event.$return(new String[]{
                         "org.springframework.context.annotation.AutoProxyRegistrar"
                });
            }
        });


        TxMethodListener.add(packages, new AbstractMethodListener() {
        });

        // Spring registers the returned class as a bean, building it with the
        // PlatformTransactionManager from the context as its constructor argument.
        return new String[]{TxMethodListener.class.getName()};
    }
}
