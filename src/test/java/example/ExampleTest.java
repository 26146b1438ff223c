package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * One context for the JVM's run: the listeners that it adds stay for the JVM.
 */
public class ExampleTest {
    private static final Example.Accounts accounts = new AnnotationConfigApplicationContext(Example.class).getBean(Example.Accounts.class);

    @Test
    public void commitsOnReturnAndRollsBackOnThrow() {
        accounts.open("carl");
        try {
            accounts.open("carl");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(Collections.singletonList("carl"), accounts.names());
    }

    @Test
    public void springMakesNoProxy() {
        assertFalse(AopUtils.isAopProxy(accounts));
    }
}
