/*
 * Calls selectImports directly on metadata for a class carrying
 * @EnableNextTransaction("some.package"), and checks that the value lands in the static
 * TxMethodListener.packages field.
 */
package spring.transactional;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.core.type.AnnotationMetadata;

public class TransactionConfigurationSelectorTest {
    @EnableNextTransaction("some.package")
    static class Named {
    }

    @Test
    public void coversNamedPackage() {
        new TransactionConfigurationSelector().selectImports(AnnotationMetadata.introspect(Named.class));
        assertEquals("some.package", TxMethodListener.packages);
    }
}
