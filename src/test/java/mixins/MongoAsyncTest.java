package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mongodb.async.SingleResultCallback;
import com.mongodb.async.client.MongoClient;
import com.mongodb.async.client.MongoClients;
import com.mongodb.async.client.MongoCollection;
import com.mongodb.async.client.Observables;
import com.mongodb.async.client.Observer;
import com.mongodb.async.client.Subscription;

import agent.Host;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** The caller's transaction reaches each MongoDB async callback, on an in-memory server on 127.0.0.1. */
public class MongoAsyncTest {
    private static final Host HOST = Host.INSTANCE;
    private static MongoServer server;
    private static MongoClient client;
    private static MongoCollection<Document> items;

    @BeforeClass
    public static void start() {
        server = new MongoServer(new MemoryBackend());
        // bind() with no arguments picks the port, which is read back here to build the connection
        // string.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        items = client.getDatabase("shop").getCollection("items");
    }

    @AfterClass
    public static void stop() {
        client.close();
        server.shutdownNow();
    }

    /** Runs one async call and waits for its callback. */
    private static Throwable await(Consumer<SingleResultCallback<Object>> call) throws Exception {
        CompletableFuture<Throwable> done = new CompletableFuture<>();
        call.accept((result, t) -> done.complete(t));
        // A callback that never fires fails the test with a TimeoutException after 20 seconds
        // instead of hanging it.
        return done.get(20, TimeUnit.SECONDS);
    }

    /** The "MongoDB" callback transactions created so far. */
    private static List<Host.Txn> callbacks() {
        List<Host.Txn> list = new ArrayList<>();
        for (Host.Txn t : HOST.created) {
            if ("MongoDB".equals(t.flavour)) list.add(t);
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void theCallersTransactionReachesEveryCallback() throws Exception {
        // On the Host, createTransaction makes this request the thread's current transaction, so
        // the async calls started below have it as their caller.
        Host.Txn request = (Host.Txn) HOST.createTransaction("GET /items", "WebRequest", false);
        request.setApplicationName("shop", "shop");
        // Covers single-result calls and each way of draining an iterable (first, into, forEach),
        // plus distinct and aggregate; the raw casts let one Object callback serve every result
        // type.
        List<Consumer<SingleResultCallback<Object>>> calls = Arrays.asList(
                cb -> items.insertOne(new Document("_id", 1).append("kind", "a"), (SingleResultCallback) cb),
                cb -> items.insertOne(new Document("_id", 2).append("kind", "b"), (SingleResultCallback) cb),
                cb -> items.count((SingleResultCallback) cb),
                cb -> items.find().first((SingleResultCallback) cb),
                cb -> items.find().into(new ArrayList<>(), (SingleResultCallback) cb),
                cb -> items.find().forEach(d -> { }, (SingleResultCallback) cb),
                cb -> items.distinct("kind", String.class).into(new ArrayList<>(), (SingleResultCallback) cb),
                cb -> items.aggregate(Arrays.asList(new Document("$match", new Document()))).into(new ArrayList<>(), (SingleResultCallback) cb));
        try {
            for (Consumer<SingleResultCallback<Object>> call : calls) {
                int before = request.links.size();
                // A null throwable means the callback reported no error.
                assertEquals(null, await(call));
                // The link may appear only after the callback has completed the future, so this
                // polls for up to five seconds until the link count grows past before.
                for (long end = System.currentTimeMillis() + 5000; request.links.size() == before && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
                assertTrue("no callback transaction linked", request.links.size() > before);
            }
        } finally {
            // Closing in finally restores the previous current transaction on this thread even
            // when an assertion fails, so later tests do not get the request as their parent.
            request.close();
        }
        for (long id : request.links) {
            Host.Txn callback = HOST.find(id);
            // Each linked callback transaction must carry flavour MongoDB, the caller's
            // description GET /items and the caller's application name shop.
            assertEquals("MongoDB Callback: GET /items shop", callback.flavour + " " + callback.getDescription() + " " + callback.getApplicationName());
            assertTrue(callback.isClosed);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void withoutACallersTransactionCallbacksPassThroughUnlessTheyFail() throws Exception {
        // No transaction is current on this thread here, so a successful insert must add no
        // MongoDB transaction.
        int before = callbacks().size();
        await(cb -> items.insertOne(new Document("_id", 10), (SingleResultCallback) cb));
        assertEquals(before, callbacks().size());

        // Inserting _id 10 a second time fails as a duplicate key, and that failure does create a
        // MongoDB transaction whose description carries the error's message.
        Throwable failure = await(cb -> items.insertOne(new Document("_id", 10), (SingleResultCallback) cb));
        List<Host.Txn> now = callbacks();
        assertTrue(now.size() > before);
        assertEquals("Async Close Callback: " + failure.getMessage(), now.get(now.size() - 1).getDescription());
    }

    @Test
    public void aCallbackThatThrowsStillThrowsToItsCaller() {
        AtomicReference<SingleResultCallback<Object>> handed = new AtomicReference<>();
        IllegalStateException refused = new IllegalStateException("observer refused");
        // Observables.observe hands the raw callback to handed::set instead of starting a real
        // operation, so the test can fire the callback directly.
        Observables.observe(handed::set).subscribe(new Observer<Object>() {
            public void onSubscribe(Subscription s) { s.request(1); }
            public void onNext(Object o) { }
            // Throwing from onError makes the error path inside the callback throw.
            public void onError(Throwable t) { throw refused; }
            public void onComplete() { }
        });
        try {
            // The error passed here reaches onError, whose exception must come out of onResult as
            // the very same instance.
            handed.get().onResult(null, new IllegalArgumentException("lost"));
            fail("onResult did not throw");
        } catch (IllegalStateException e) {
            assertSame(refused, e);
        }
        List<Host.Txn> now = callbacks();
        // The newest MongoDB transaction must have trapped the observer's exception, not the
        // "lost" error passed into the callback.
        assertSame(refused, now.get(now.size() - 1).getTrappedThrowable());
    }
}
