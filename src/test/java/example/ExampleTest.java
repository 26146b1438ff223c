/*
 * Checks, against the shared H2 database, that open commits on return and rolls back on an
 * unchecked throw. It also checks that a checked exception thrown after open still leaves the row,
 * and that Spring hands out Accounts without an AOP proxy.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.annotation.Transactional;

public class ExampleTest {
    /**
     * Built once for the class and never closed, so both tests work on the same rows.
     */
    private static final Example.Accounts accounts = new AnnotationConfigApplicationContext(Example.class).getBean(Example.Accounts.class);

    @Test
    public void commitsOnReturnAndCheckedThrowAndRollsBackOnUncheckedThrow() {
        accounts.open("carl");
        try {
            accounts.open("carl");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            new ExampleTest() {
            }.openThenThrow("dora");
        } catch (Exception expected) {
        }
        // One carl, because the second open rolled back; dora stays, because a checked exception
        // does not roll a transaction back.
        assertEquals(Arrays.asList("carl", "dora"), accounts.names());
    }

    @Transactional
    public void openThenThrow(String name) throws Exception {
        accounts.open(name);
        throw new Exception();
    }

    @Test
    public void springMakesNoProxy() {
        assertFalse(AopUtils.isAopProxy(accounts));
    }
}
