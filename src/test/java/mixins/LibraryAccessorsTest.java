/*
 * Checks accessor mixins woven into Redisson, Vert.x 3 and Apache HttpCore by building real
 * library objects and reading their state through the mixin interfaces. The Redisson test starts
 * an in-memory Redis mock on a free loopback port; the other tests need no I/O.
 */
package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.api.apache.http.BasicHTTPContextMixin;
import java.mixins.fusionreactor.api.redison.NodeSource;
import java.mixins.fusionreactor.api.redison.RedisCommand;
import java.mixins.fusionreactor.api.vertx.BsonAdapter;
import java.mixins.fusionreactor.api.vertx.FRVertxJsonObject;
import java.net.InetAddress;

import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.client.protocol.RedisCommands;
import org.redisson.config.Config;
import org.redisson.connection.MasterSlaveEntry;

import com.github.fppt.jedismock.RedisServer;

import agent.Host;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.mongo.impl.JsonObjectBsonAdapter;

/** Accessor mixins woven into Redisson, Vert.x 3 and Apache HttpCore. */
public class LibraryAccessorsTest {

    @Test
    public void redissonNodeSourceGivesTheServerAddressAndCommandsTheirNames() throws Exception {
        // Port 0 lets the mock pick a free port, which is read back through getBindPort to build
        // the client address.
        RedisServer server = RedisServer.newRedisServer(0, InetAddress.getByName("127.0.0.1")).start();
        Config config = new Config();
        config.useSingleServer().setAddress("redis://127.0.0.1:" + server.getBindPort());
        RedissonClient client = Redisson.create(config);
        try {
            // A set and get round trip confirms that the client talks to the mock before the
            // connection entry is read.
            client.getBucket("k").set("v");
            assertEquals("v", client.getBucket("k").get());
            MasterSlaveEntry entry = ((Redisson) client).getCommandExecutor().getConnectionManager().getEntrySet().iterator().next();
            Object source = new org.redisson.connection.NodeSource(entry);
            assertEquals("127.0.0.1", ((NodeSource.INodeSource) source).$fr$getAddress());
            assertEquals("GET", ((RedisCommand) (Object) RedisCommands.GET).$fr$getName());
            assertEquals("SET", ((RedisCommand) (Object) RedisCommands.SET).$fr$getName());
        } finally {
            client.shutdown();
            server.stop();
        }
    }

    @Test
    public void vertxJsonObjectAndItsBsonAdapterGiveTheJsonMap() {
        JsonObject json = new JsonObject().put("a", 1).put("b", "two");
        // The mixin getter must return the object's own backing map, compared by identity.
        assertSame(json.getMap(), ((FRVertxJsonObject.IJsonObject) (Object) json).$fr$getMap());
        Object adapter = new JsonObjectBsonAdapter(json);
        // The Mongo BSON adapter wrapping the JSON object exposes that same map instance.
        assertSame(json.getMap(), ((BsonAdapter.IBsonObject) adapter).$fr$getMap());
    }

    @Test
    public void basicHttpContextKeepsItsTransaction() {
        ITransaction txn = Host.INSTANCE.createSyntheticTransaction("HTTP", "request", 0, 1);
        Object context = new BasicHttpContext();
        ((BasicHTTPContextMixin.$fr$IBasicHTTPContext) context).$fr$setTransaction(txn);
        assertSame(txn, ((BasicHTTPContextMixin.$fr$IBasicHTTPContext) context).$fr$getTransaction());
    }
}
