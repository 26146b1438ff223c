/*
 * Builds a Spring context with an H2 in-memory database, a JDBC transaction manager and Accounts,
 * with @Transactional switched on by both @EnableNextTransaction and @EnableTransactionManagement.
 * Accounts.open inserts before it checks for a duplicate, so a refused name depends on the
 * transaction undoing that insert. main feeds the command-line names through open and lists what
 * was kept.
 */
package example;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Transactional;

import spring.transactional.EnableNextTransaction;

/**
 * Opens an account for each name given, printing each refusal, then the accounts kept.
 */
@Configuration
@EnableNextTransaction
@EnableTransactionManagement
@Import(Example.Accounts.class)
public class Example {

    @Bean
    public DataSource dataSource() {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database for as long as the JVM runs, so the
        // table made in Accounts outlives the separate connections that DriverManagerDataSource
        // opens.
        return new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
    }

    @Bean
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        // Binds one connection per transaction to the thread, and JdbcTemplate uses that
        // connection, so the insert and the count in open share one transaction.
        return new DataSourceTransactionManager(dataSource);
    }

    public static class Accounts {
        private final JdbcTemplate jdbcTemplate;

        public Accounts(DataSource dataSource) {
            jdbcTemplate = new JdbcTemplate(dataSource);
            jdbcTemplate.execute("create table account (name varchar(64))");
        }

        /**
         * Throws when the name was taken, so that its insert rolls back.
         */
        @Transactional
        public void open(String name) {
            jdbcTemplate.update("insert into account (name) values (?)", name);
            // The count includes this call's own uncommitted insert, so 1 means the name is new;
            // with "ann" already kept it is 2, and the unchecked throw rolls the insert back.
            if (jdbcTemplate.queryForObject("select count(*) from account where name = ?", Integer.class, name) > 1) {
                throw new IllegalStateException(name + " is taken");
            }
        }

        public List<String> names() {
            return jdbcTemplate.queryForList("select name from account order by name", String.class);
        }
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
            Accounts accounts = context.getBean(Accounts.class);
            // Only IllegalStateException is caught, so for the arguments ann bob ann this prints
            // "ann is taken" and then [ann, bob].
            for (String name : args) {
                try {
                    accounts.open(name);
                } catch (IllegalStateException e) {
                    System.out.println(e.getMessage());
                }
            }
            System.out.println(accounts.names());
        }
    }
}
