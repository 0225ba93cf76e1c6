/*
 * Runs the woven Cassandra driver against an in-process CQL protocol simulator. It checks that the
 * mixin accessors expose query text, keyspace, result counts, host details and session state.
 * start primes a one-node simulated cluster with a single query and its rows, then builds a driver
 * Cluster pointed at that node. stop closes the driver before the server. Both tests open their
 * sessions from the shared cluster.
 */
package mixins;

import static com.datastax.oss.simulacron.common.stubbing.PrimeDsl.query;
import static com.datastax.oss.simulacron.common.stubbing.PrimeDsl.rows;
import static com.datastax.oss.simulacron.common.stubbing.PrimeDsl.when;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.mixins.fusionreactor.api.cassandra.client.BoundStatement;
import java.mixins.fusionreactor.api.cassandra.client.DefaultPreparedStatement;
import java.mixins.fusionreactor.api.cassandra.client.ResultSet;
import java.mixins.fusionreactor.api.cassandra.client.SessionManager;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.Session;
import com.datastax.oss.simulacron.common.cluster.ClusterSpec;
import com.datastax.oss.simulacron.common.codec.ConsistencyLevel;
import com.datastax.oss.simulacron.server.BoundCluster;
import com.datastax.oss.simulacron.server.Server;

/** The Cassandra driver, woven, against a CQL protocol simulator on the loopback range. */
public class CassandraTest {
    private static Server server;
    private static BoundCluster simulated;
    private static Cluster cluster;

    @BeforeClass
    public static void start() {
        server = Server.builder().build();
        // The cluster name set here is what the session mixin must report in the first test.
        simulated = server.register(ClusterSpec.builder().withName("sim-cluster").withNodes(1));
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", 1);
        LinkedHashMap<String, String> types = new LinkedHashMap<>();
        types.put("id", "int");
        // The prime matches this exact query text with an int id of 1 at any consistency level and
        // answers with two rows. The test binds 1, so its execute hits this prime.
        simulated.prime(when(query("SELECT name FROM users WHERE id = ?", Arrays.asList(ConsistencyLevel.values()), params, types))
                .then(rows().row("name", "alice").row("name", "bob").columnTypes("name", "varchar")));
        // The contact point is the simulated node's own socket address, so the driver uses
        // whatever port the simulator bound.
        cluster = Cluster.builder().addContactPointsWithPorts(simulated.getNodes().iterator().next().inetSocketAddress())
                .withProtocolVersion(ProtocolVersion.V4).build();
    }

    @AfterClass
    public static void stop() {
        cluster.close();
        server.close();
    }

    @Test
    public void statementResultSetAndSessionGiveTheirDetails() {
        Session session = cluster.connect("ks");
        PreparedStatement prepared = session.prepare("SELECT name FROM users WHERE id = ?");
        // The prepared statement keeps both the query text and the keyspace of the session it was
        // prepared in, here "ks" from connect.
        assertEquals("SELECT name FROM users WHERE id = ?", ((DefaultPreparedStatement) prepared).$fr$getQueryString());
        assertEquals("ks", ((DefaultPreparedStatement) prepared).$fr$getQueryKeyspace());
        Object bound = prepared.bind(1);
        assertEquals("SELECT name FROM users WHERE id = ?", ((BoundStatement.IBoundStatement) bound).$fr$getQueryString());

        ResultSet.IResultSet result = (ResultSet.IResultSet) session.execute((com.datastax.driver.core.BoundStatement) bound);
        // 2 is the number of rows the prime returns, all of which are available without a further
        // fetch.
        assertEquals(2, result.$fr$getAvailableWithoutFetching());
        Map<String, String> host = result.$fr$getQueriedHost();
        assertTrue(host.keySet().containsAll(Arrays.asList("host", "dc", "rack", "version")));
        assertTrue(result.$fr$getWarnings().isEmpty());

        SessionManager.ISessionManager manager = (SessionManager.ISessionManager) session;
        assertEquals("sim-cluster", manager.$fr$getClusterName());
        assertEquals("ks", manager.$fr$getLoggedKeyspace());
    }

    @Test
    public void aSessionBeforeUseHasNoLoggedKeyspace() {
        // A session from connect() with no keyspace argument reports a null logged keyspace,
        // unlike the "ks" session above.
        assertNull(((SessionManager.ISessionManager) cluster.connect()).$fr$getLoggedKeyspace());
    }
}
