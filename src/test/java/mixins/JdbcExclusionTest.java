/*
 * Checks the two exclusion system properties given to this test's JVM. A connection from the
 * excluded H2 driver is still woven but adds no tracker and closes no transaction. The excluded
 * result set class is not woven at all.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.mixins.fusionreactor.api.jdbc.JdbcConnection;
import java.mixins.fusionreactor.api.jdbc.JdbcResultSet;
import java.mixins.fusionreactor.api.jdbc.JdbcStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

import agent.Host;

/**
 * Runs in its own JVM with -Dfr.jdbcconnectionexcludeclasses=org.h2.Driver and
 * -Dfr.jdbc.mixin.exclusions=org.h2.jdbc.JdbcResultSet (see pom.xml).
 */
public class JdbcExclusionTest {
    @Test
    public void excludedDriverConnectsUntrackedAndExcludedClassesStayUnwoven() throws SQLException {
        // Tracker count before connecting. The final assertion expects it unchanged, showing that
        // the excluded driver attached none.
        int trackers = Host.INSTANCE.trackers.size();
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:excluded");
             Statement st = c.createStatement()) {
            assertTrue(c instanceof JdbcConnection.IConnection);
            assertTrue(st instanceof JdbcStatement.Statement);
            ResultSet rs = st.executeQuery("SELECT 1");
            assertTrue(rs.next());
            // The query ran and returned a row, yet the result set lacks the mixin interface
            // because its class is listed in the exclusions.
            assertFalse(rs instanceof JdbcResultSet.ResultSet);
        }
        assertEquals(trackers, Host.INSTANCE.trackers.size());
        assertTrue(Host.INSTANCE.closed.isEmpty());
    }
}
