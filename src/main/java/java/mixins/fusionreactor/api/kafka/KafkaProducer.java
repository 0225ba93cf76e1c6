/*
 * Wraps a Kafka producer's send path so each send is timed as a monitoring transaction. doSend is
 * marked as the method replacer. It opens a "Kafka"/"Producer" transaction, runs the send through
 * $fr$doSend, and hands the transaction and the producer's metadata view to the returned future
 * before closing the transaction. With no transaction factory available, the send runs without a
 * transaction.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.api.ExceptionUtils;
import java.util.concurrent.Future;

@ClassMatcher(value = "org/apache/kafka/clients/producer/KafkaProducer", interfaceType = KafkaProducer.IKafkaProducer.class)
public class KafkaProducer<K,V> {

    /**
     * Producer metadata, passed to the result future only when it implements
     * KafakaMetaData.IKafkaMeta.
     */
    private Proxy$4 metadata;

    @MethodReplacer(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$1", newName ="org/apache/kafka/clients/producer/RecordMetadata"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$2", newName ="org/apache/kafka/clients/producer/ProducerRecord"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$3", newName ="org/apache/kafka/clients/producer/Callback"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$4", newName ="org/apache/kafka/clients/Metadata"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$5", newName ="org/apache/kafka/common/TopicPartition"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$6", newName ="org/apache/kafka/common/Node"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaProducer$Proxy$7", newName ="org/apache/kafka/common/Cluster")

    })

    public Future<Proxy$1> doSend(Proxy$2<K, V> record, Proxy$3 callback) {

        // A null factory means no monitoring is available, so the send goes straight through and
        // no transaction is created or closed.
        ITransactionFactory tfact = Management.getTransactionFactory();

        if (tfact == null) {

            return $fr$doSend(record, callback);

        }

        // The transaction is opened before the send so its timing covers the call. The description
        // uses String.valueOf, so a null key prints as "null": topic orders with no key gives
        // "Topic: orders, Key: null".
        ITransaction transaction = tfact.createTransaction("Kafka", "Producer", true);

        transaction.setInternalProperty("__txn_hc_ignore", "Ignore me.");

        transaction.setDescription("Topic: " + record.topic() + ", Key: " + String.valueOf(record.key()));

        Future<Proxy$1> result;

        try {

            // Calls the original send method
            result = $fr$doSend(record, callback);

        } catch (Exception ex) {

            // The error is recorded and the transaction closed before the error is rethrown to the
            // caller.
            transaction.setTrappedThrowable(ex);

            // Closing here matters because the normal close further down is never reached on this
            // path.
            transaction.close();

            ExceptionUtils.throwException(ex);

            // This null return is reached only if throwException comes back without throwing.
            return null;

        }

        // Attaching the transaction before it is closed lets the future carry it. If the future
        // lacks IKafkaFuture, the transaction is still closed but not linked.
        if (result instanceof KafkaFuture.IKafkaFuture) {

            ((KafkaFuture.IKafkaFuture) result).$fr$setTxn(transaction);

            if (metadata instanceof KafakaMetaData.IKafkaMeta) {

                ((KafkaFuture.IKafkaFuture) result).$fr$setMeta((KafakaMetaData.IKafkaMeta) metadata);

            }

        }

        // The topic, such as "orders", is stored as the second pivot before close so that it is in
        // place when the transaction ends.
        transaction.setInternalProperty("__txn_pivot_second", record.topic());

        transaction.close();

        return result;

    }

    /**
     * doSend performs the actual send through this method, both with and without a transaction
     * factory.
     */
    public Future<Proxy$1> $fr$doSend(Proxy$2 record, Proxy$3 callback) {

        return null;

    }

    public interface IKafkaProducer {

    }

    // Stand-in for Cluster, remapped by @Mapping
    public class Proxy$7 {

        public Proxy$6 leaderFor(Proxy$5 topic) {

            return null;

        }
    }

    // Stand-in for RecordMetadata, remapped by @Mapping
    public class Proxy$1 {

    }

    // Stand-in for TopicPartition, remapped by @Mapping
    public static class Proxy$5 {

        public Proxy$5(String topic, int part) {}

    }

    // Stand-in for Node, remapped by @Mapping
    public class Proxy$6 {

        public String host(){

            return null;
        }

        public int port(){

            return 0;

        }
    }

    // Stand-in for Callback, remapped by @Mapping
    public class Proxy$3 {
    }


    // Stand-in for Metadata, remapped by @Mapping
    public class Proxy$4 {

        public Proxy$7 fetch() {

            return null;

        }

    }


    // Stand-in for ProducerRecord, remapped by @Mapping
    public class Proxy$2<K, V> {

        public String topic() {

            return null;

        }

        public Long timestamp() {

            return null;

        }

        public Object key() {

            return null;

        }

        public Integer partition() {

            return null;

        }

    }

}
