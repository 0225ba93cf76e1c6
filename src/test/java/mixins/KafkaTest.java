package mixins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.mixins.fusionreactor.api.kafka.ConsumerRecords;
import java.mixins.fusionreactor.api.kafka.KafkaConsumer;
import java.mixins.fusionreactor.api.kafka.KafkaFuture;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import agent.Host;
import kafka.server.KafkaServerStartable;

/** The Kafka producer and consumer jobs, on a broker and ZooKeeper started in this JVM on 127.0.0.1. */
public class KafkaTest {
    private static ServerCnxnFactory zookeeper;
    private static KafkaServerStartable broker;
    private static String address;

    @BeforeClass
    public static void startBroker() throws Exception {
        File dir = Files.createTempDirectory("kafka").toFile();
        // Port 0 lets ZooKeeper pick a free port, which is read back through getLocalPort for the
        // broker config. The 60 caps client connections.
        zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 60);
        zookeeper.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 2000));
        int port;
        // A throwaway server socket on port 0 finds a free port and is closed before the broker
        // binds it. This lets the listener address be built before startup.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        address = "127.0.0.1:" + port;
        Properties props = new Properties();
        props.put("broker.id", "0");
        props.put("zookeeper.connect", "127.0.0.1:" + zookeeper.getLocalPort());
        props.put("listeners", "PLAINTEXT://" + address);
        props.put("log.dirs", new File(dir, "logs").getPath());
        // With a single broker, the offsets topic can only be created with a replication factor of
        // 1. A rebalance delay of 0 lets the consumer get its assignment without waiting.
        props.put("offsets.topic.replication.factor", "1");
        props.put("offsets.topic.num.partitions", "1");
        props.put("group.initial.rebalance.delay.ms", "0");
        broker = KafkaServerStartable.fromProps(props);
        broker.startup();
    }

    @AfterClass
    public static void stopBroker() {
        broker.shutdown();
        // Waits for the broker to finish stopping before ZooKeeper goes down.
        broker.awaitShutdown();
        zookeeper.shutdown();
    }

    private static <V> KafkaProducer<String, V> producer(Serializer<V> values) {
        Properties props = new Properties();
        props.put("bootstrap.servers", address);
        return new KafkaProducer<>(props, new StringSerializer(), values);
    }

    /**
     * Searches closed transactions oldest first and returns the first Producer one with a matching
     * description, or null.
     */
    private static Host.Txn closedSend(String description) {
        for (Host.Txn t : Host.INSTANCE.closed) {
            if ("Producer".equals(t.flavour) && description.equals(t.getDescription())) return t;
        }
        return null;
    }

    @Test
    public void eachSendRunsInATransactionThatTheFutureCarries() throws Exception {
        try (KafkaProducer<String, String> producer = producer(new StringSerializer())) {
            Future<RecordMetadata> future = producer.send(new ProducerRecord<>("orders", "k1", "v"));
            // get blocks for up to 30 seconds until the send completes, after which the future's
            // partition can be compared with the metadata.
            RecordMetadata metadata = future.get(30, TimeUnit.SECONDS);
            Host.Txn send = closedSend("Topic: orders, Key: k1");
            assertNotNull(send);
            KafkaFuture.IKafkaFuture carried = (KafkaFuture.IKafkaFuture) future;
            // The future's $fr$getTxn must give the id of the same transaction the send closed.
            assertEquals(send.id, carried.$fr$getTxn());
            assertEquals(metadata.partition(), carried.$fr$getPartition());
            Host.Txn record = null;
            // The per-partition transaction is looked up in created rather than closed, by its
            // "TopicPartition: orders-0" description. The last match wins.
            for (Host.Txn t : Host.INSTANCE.created) {
                if ("TopicPartition: orders-0".equals(t.getDescription())) record = t;
            }
            assertNotNull(record);
            assertEquals(address, record.internal.get("__txn_data_source"));
        }
    }

    @Test
    public void aFailedSendClosesItsTransactionAndRethrows() {
        Serializer<String> failing = new StringSerializer() {
            @Override
            public byte[] serialize(String topic, String data) {
                // The test expects send itself to throw this exception, and the closed send
                // transaction must hold that same instance.
                throw new IllegalStateException("cannot serialize " + data);
            }
        };
        try (KafkaProducer<String, String> producer = producer(failing)) {
            producer.send(new ProducerRecord<>("orders", "k2", "v"));
            fail("send did not throw");
        } catch (IllegalStateException e) {
            Host.Txn send = closedSend("Topic: orders, Key: k2");
            assertNotNull(send);
            assertSame(e, send.getTrappedThrowable());
        }
    }

    @Test
    public void aConsumerReportsItsGroupCoordinatorAssignmentAndRecords() throws Exception {
        try (KafkaProducer<String, String> producer = producer(new StringSerializer())) {
            producer.send(new ProducerRecord<>("events", "a", "1"));
            producer.send(new ProducerRecord<>("events", "b", "2")).get(30, TimeUnit.SECONDS);
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", address);
        props.put("group.id", "g");
        props.put("client.id", "reader");
        props.put("auto.offset.reset", "earliest");
        try (org.apache.kafka.clients.consumer.KafkaConsumer<String, String> consumer =
                     new org.apache.kafka.clients.consumer.KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Collections.singletonList("events"));
            Object records = null;
            // Polls in 500 ms steps for up to 30 seconds until a non-empty batch arrives, since
            // joining the group and getting an assignment may take several polls.
            for (long end = System.currentTimeMillis() + 30000; records == null && System.currentTimeMillis() < end; ) {
                org.apache.kafka.clients.consumer.ConsumerRecords<String, String> polled = consumer.poll(Duration.ofMillis(500));
                if (!polled.isEmpty()) records = polled;
            }
            // The records mixin maps each topic-partition name to its record count. The test
            // expects both records counted under events-0.
            assertEquals(Collections.singletonMap("events-0", 2), ((ConsumerRecords.IConsumerRecords) records).$fr$getRecords());
            KafkaConsumer.IKafkaConsumer mixin = (KafkaConsumer.IKafkaConsumer) consumer;
            assertEquals("g", mixin.$fr$getGroupId());
            assertEquals("reader", mixin.$fr$getClientId());
            // The coordinator node is reported as host:port, matching the broker's listener
            // address.
            assertEquals(address, mixin.$fr$getCoordinatorNode());
            assertEquals("events-0", mixin.$fr$getAssignment());
            assertTrue(mixin.$fr$getMetaData().$fr$getTopics().contains("events"));
        }
        // A consumer in a new group that never subscribes or polls is expected to report a null
        // assignment.
        props.put("group.id", "idle");
        try (org.apache.kafka.clients.consumer.KafkaConsumer<String, String> idle =
                     new org.apache.kafka.clients.consumer.KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            assertNull(((KafkaConsumer.IKafkaConsumer) idle).$fr$getAssignment());
        }
    }
}
