/*
 * Lets a Kafka producer's result future carry a monitoring transaction and a metadata view by
 * passing them through to its ProduceRequestResult via ProduceRequestResult.IProduceRequestResult.
 * KafkaProducer.doSend calls $fr$setTxn and $fr$setMeta on the future right after sending.
 * $fr$getTxn and $fr$getPartition read back from the same result object.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = "org/apache/kafka/clients/producer/internals/FutureRecordMetadata", interfaceType = KafkaFuture.IKafkaFuture.class)
public class KafkaFuture {

    /**
     * Shared target of all four methods. The two setters and $fr$getTxn act only when it
     * implements IProduceRequestResult.
     */
    private Proxy$1 result;

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult")

    })
    public void $fr$setTxn(ITransaction txn){

        // When the result lacks the interface, including when it is null, the transaction is
        // dropped silently.
        if(result instanceof ProduceRequestResult.IProduceRequestResult){

            ((ProduceRequestResult.IProduceRequestResult)result).$fr$setTxn(txn);

        }

    }

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult")

    })
    public void $fr$setMeta(KafakaMetaData.IKafkaMeta meta){

        if(result instanceof ProduceRequestResult.IProduceRequestResult){

            ((ProduceRequestResult.IProduceRequestResult)result).$fr$setMeta(meta);

        }

    }

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult")

    })
    public long $fr$getTxn(){

        // Returns -1 when the result lacks the interface; otherwise it returns whatever the
        // result's own $fr$getTxn returns.
        if(result instanceof ProduceRequestResult.IProduceRequestResult){

            return ((ProduceRequestResult.IProduceRequestResult)result).$fr$getTxn();

        }

        return -1;

    }

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$1", newName = "org/apache/kafka/clients/producer/internals/ProduceRequestResult"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaFuture$Proxy$2", newName = "org/apache/kafka/common/TopicPartition")

    })
    public int $fr$getPartition(){

        // Unlike the other methods, this one has no interface check: it calls
        // topicPartition().partition() directly on the result.
        return result.topicPartition().partition();

    }

    public interface IKafkaFuture {

        void $fr$setTxn(ITransaction txn);

        long $fr$getTxn();

        int $fr$getPartition();

        void $fr$setMeta(KafakaMetaData.IKafkaMeta meta);

    }

    // Stand-in for ProduceRequestResult, remapped by @Mapping
    public class Proxy$1 {

        Proxy$2 topicPartition(){

            return null;

        }

    }

    // Stand-in for TopicPartition, remapped by @Mapping
    public class Proxy$2 {

        public int partition(){

            return 0;

        }

    }

}
