/*
 * Drives the woven H2 JDBC driver and checks what the host records for each statement. Each test
 * gets a fresh in-memory database named with System.nanoTime, so tests share no tables. Tracking
 * is enabled before and after each test, so a test that disables it does not affect the next one.
 * lastJdbc scans the host's closed transactions newest first, so an assertion made right after a
 * statement reads that statement's record.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.mixins.fusionreactor.api.jdbc.IFRStatement;
import java.mixins.fusionreactor.api.jdbc.JdbcStatement;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import agent.Host;

/** JDBC monitoring through the woven H2 driver. */
public class JdbcTest {
    private static final Host HOST = Host.INSTANCE;
    private Connection connection;

    @Before
    public void connect() throws SQLException {
        connection = DriverManager.getConnection("jdbc:h2:mem:jdbc" + System.nanoTime());
        HOST.enableJdbcTracking();
    }

    @After
    public void disconnect() throws SQLException {
        connection.close();
        HOST.enableJdbcTracking();
    }

    /** The last closed JDBC transaction. */
    private static Host.Txn lastJdbc() {
        List<Host.Txn> closed = HOST.closed;
        // Walks backwards so the most recent JDBC transaction is found first. Returns null when no
        // closed transaction has the JDBC flavour.
        for (int i = closed.size() - 1; i >= 0; i--) {
            if ("JDBC".equals(closed.get(i).flavour)) return closed.get(i);
        }
        return null;
    }

    @Test
    public void statementsBindsBatchesAndRowsReachTheHost() throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.executeUpdate("CREATE TABLE item(id INT PRIMARY KEY, name VARCHAR(20))");
            assertEquals("CREATE TABLE item(id INT PRIMARY KEY, name VARCHAR(20))", lastJdbc().getDescription());
            st.addBatch("INSERT INTO item VALUES (1, 'a')");
            st.addBatch("INSERT INTO item VALUES (2, 'b')");
            // The whole batch is recorded as one transaction whose "batch" property lists the
            // added statements in order.
            st.executeBatch();
            assertEquals(Arrays.asList("INSERT INTO item VALUES (1, 'a')", "INSERT INTO item VALUES (2, 'b')"),
                    lastJdbc().properties.get("batch"));
        }
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO item VALUES (?, ?)")) {
            ps.setInt(1, 3);
            ps.setString(2, "c");
            assertEquals(1, ps.executeUpdate());
            Map<?, ?> binds = (Map<?, ?>) lastJdbc().properties.get("binds");
            // Binds are keyed by parameter index. The int is compared through String.valueOf, so
            // its stored type does not matter. The string bind is stored quoted, as 'c'.
            assertEquals("3", String.valueOf(binds.get(1)));
            assertEquals("'c'", binds.get(2));
        }
        try (PreparedStatement ps = connection.prepareStatement("SELECT CAST(? AS VARCHAR)")) {
            SQLXML xml = connection.createSQLXML();
            xml.setString("<a/>");
            ps.setSQLXML(1, xml);
            ps.execute();
            // An SQLXML bind is recorded as its toString wrapped in "{SQLXML ...}".
            assertEquals("{SQLXML " + xml + "}", ((Map<?, ?>) lastJdbc().properties.get("binds")).get(1));
        }
        try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM item ORDER BY id",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet rs = ps.executeQuery();
            // The transaction is taken right after executeQuery and before any row is read. The
            // later row count and close flag are then checked on this same object.
            Host.Txn query = lastJdbc();
            assertEquals("SELECT name FROM item ORDER BY id", query.getDescription());
            while (rs.next()) { }
            // Three rows exist: ids 1 and 2 from the batch and 3 from the prepared insert. Reading
            // to the end therefore records a row count of 3 as a long.
            assertEquals(3L, query.properties.get("rows"));
            // The scrollable type requested above lets first, absolute, relative and last move the
            // cursor while the result set is woven.
            assertTrue(rs.first());
            assertTrue(rs.absolute(2));
            assertTrue(rs.relative(1));
            assertTrue(rs.last());
            rs.close();
            assertEquals(true, query.properties.get("resultSetClosed"));
        }
        try (CallableStatement call = connection.prepareCall("SELECT COUNT(*) FROM item")) {
            call.execute();
            assertEquals("SELECT COUNT(*) FROM item", lastJdbc().getDescription());
        }
    }

    @Test
    public void everyCreateOverloadAttachesATracker() throws SQLException {
        // Counts the trackers first so that only those made by the twelve create calls below are
        // checked. Each call uses a different create overload and closes its statement at once.
        int before = HOST.trackers.size();
        connection.createStatement().close();
        connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).close();
        connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT).close();
        connection.prepareStatement("SELECT 1").close();
        connection.prepareStatement("SELECT 1", Statement.RETURN_GENERATED_KEYS).close();
        connection.prepareStatement("SELECT 1", new int[]{1}).close();
        connection.prepareStatement("SELECT 1", new String[]{"X"}).close();
        connection.prepareStatement("SELECT 1", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).close();
        connection.prepareStatement("SELECT 1", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT).close();
        connection.prepareCall("SELECT 1").close();
        connection.prepareCall("SELECT 1", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).close();
        connection.prepareCall("SELECT 1", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT).close();
        List<Host.Tracker> made = HOST.trackers.subList(before, HOST.trackers.size());
        assertEquals(12, made.size());
        for (Host.Tracker t : made) assertTrue(t.isClosed);
    }

    @Test
    public void aFailingStatementIsTrappedAndRethrownUnchanged() throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.executeQuery("SELEC nothing");
            fail("bad SQL ran");
        } catch (SQLException e) {
            Host.Txn failed = lastJdbc();
            assertEquals("SELEC nothing", failed.getDescription());
            // The transaction holds the very SQLException the caller caught, so the exception
            // reached the caller unwrapped.
            assertSame(e, failed.getTrappedThrowable());
        }
    }

    @Test
    public void nothingIsRecordedWhileTrackingIsOff() throws SQLException {
        int before = HOST.closed.size();
        // With tracking off the statement still runs, but no transaction is added to closed.
        HOST.disabledJdbcTracking();
        try (Statement st = connection.createStatement()) {
            st.execute("SELECT 1");
        }
        assertEquals(before, HOST.closed.size());
    }

    @Test
    public void theFirstTrackerWins() throws SQLException {
        // A tracker from a separate driver proxy is set on the statement before it runs. The
        // recorded url still starts with jdbc:h2:mem:, so the statement keeps the tracker it was
        // created with.
        IFRStatement other = HOST.createJdbcDriverProxy("other", null, null).createJdbcStatement(null);
        try (Statement st = connection.createStatement()) {
            ((JdbcStatement.Statement) st).$fr$setTransaction(other);
            st.execute("SELECT 2");
            assertNotNull(lastJdbc());
            assertEquals("SELECT 2", lastJdbc().getDescription());
            assertTrue(String.valueOf(lastJdbc().properties.get("url")).startsWith("jdbc:h2:mem:"));
        }
    }
}
