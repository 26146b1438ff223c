/*
 * Marks a configuration class so Spring imports TransactionConfigurationSelector, which reads
 * value as the package scope for intercepted transactional methods.
 */
package spring.transactional;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({TransactionConfigurationSelector.class})
public @interface EnableNextTransaction {
    // When left empty, the selector falls back to the annotated class's own package.
    String value() default "";
}
