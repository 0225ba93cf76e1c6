/*
 * Checks that a Lucee query of queries run through HSQLDBHandler does not close any transaction on
 * the recording Host and leaves the Host's JDBC tracking switch as it found it. Each test builds
 * two in-memory Query variables on a fresh PageContext and joins them.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.management.fusionreactor.Management;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Test;

import agent.Host;
import lucee.runtime.PageContext;
import lucee.runtime.db.HSQLDBHandler;
import lucee.runtime.db.SQL;
import lucee.runtime.type.Query;

/** JDBC tracking is suspended while a Lucee query of queries runs, and restored after. */
public class LuceeQueryOfQueriesTest {
    private static final Host HOST = Host.INSTANCE;

    /**
     * Joins fruits and colors on id and orders by it, so the rows pair as apple with red and pear
     * with green; the three trailing zeros are passed as they stand.
     */
    private static Query queryOfQueries() throws SQLException {
        PageContext pc = new PageContext();
        pc.setVariable("fruits", new Query("id", "name").addRow(1, "apple").addRow(2, "pear"));
        pc.setVariable("colors", new Query("id", "color").addRow(1, "red").addRow(2, "green"));
        return new HSQLDBHandler().execute(pc, new SQL("SELECT f.name, c.color FROM fruits f, colors c WHERE f.id = c.id ORDER BY f.id"), 0, 0, 0);
    }

    /**
     * Puts the Host back as system utils and turns tracking on after each test, because one test
     * removes the system utils and another switches tracking off.
     */
    @After
    public void restore() {
        Management.setSystemUtils(HOST);
        HOST.enableJdbcTracking();
    }

    @Test
    public void trackingIsOffWhileItRunsAndOnAfter() throws SQLException {
        int closed = HOST.closed.size();
        Query result = queryOfQueries();
        assertEquals(2, result.getRows().size());
        assertEquals("apple red", result.getRows().get(0)[0] + " " + result.getRows().get(0)[1]);
        assertEquals("pear green", result.getRows().get(1)[0] + " " + result.getRows().get(1)[1]);
        // An unchanged closed count shows that the inner SQL ran without closing any transaction
        // on the Host.
        assertEquals(closed, HOST.closed.size());
        assertTrue(HOST.isJdbcTrackingOn());
    }

    @Test
    public void trackingAlreadyOffStaysOff() throws SQLException {
        // Tracking is switched off first, so the test checks that the query does not switch it on
        // when it ends.
        HOST.disabledJdbcTracking();
        queryOfQueries();
        assertFalse(HOST.isJdbcTrackingOn());
    }

    @Test
    public void withoutSystemUtilsItStillRuns() throws SQLException {
        Management.setSystemUtils(null);
        int closed = HOST.closed.size();
        assertEquals(2, queryOfQueries().getRows().size());
        // With no system utils set, the inner SQL is tracked, so at least one transaction closes,
        // unlike in the first test.
        assertTrue(HOST.closed.size() > closed);
    }
}
