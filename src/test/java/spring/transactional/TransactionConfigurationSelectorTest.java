package spring.transactional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.core.type.AnnotationMetadata;

public class TransactionConfigurationSelectorTest {
    @EnableNextTransaction("some.package")
    static class Named {
    }

    @EnableNextTransaction
    static class Unnamed {
    }

    @Test
    public void coversNamedPackageOrOwnPackage() {
        TransactionConfigurationSelector selector = new TransactionConfigurationSelector();
        String[] imports = {TxMethodListener.class.getName()};
        assertArrayEquals(imports, selector.selectImports(AnnotationMetadata.introspect(Named.class)));
        assertEquals("some.package", TxMethodListener.packages);
        assertArrayEquals(imports, selector.selectImports(AnnotationMetadata.introspect(Unnamed.class)));
        assertEquals("spring.transactional", TxMethodListener.packages);
    }
}
