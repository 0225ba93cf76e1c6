/*
 * Weaves a transaction field, a Kafka metadata field and three accessors into Kafka's
 * ProduceRequestResult, so a transaction and its metadata can be stored on the result and the
 * transaction id read back later. IProduceRequestResult is the interface callers cast the woven
 * object to.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MixinMethod;

/**
 * Matches ProduceRequestResult, which keeps the transaction and metadata that KafkaFuture hands it.
 */
@ClassMatcher(value = "org/apache/kafka/clients/producer/internals/ProduceRequestResult", interfaceType = ProduceRequestResult.IProduceRequestResult.class)
public class ProduceRequestResult {

    @FieldMixin
    private ITransaction $fr$txn;

    @FieldMixin
    private KafakaMetaData.IKafkaMeta $fr$meta;

    @MixinMethod
    public void $fr$setTxn(ITransaction txn){

        this.$fr$txn = txn;

    }

    @MixinMethod
    public void $fr$setMeta(KafakaMetaData.IKafkaMeta meta){

        this.$fr$meta = meta;

    }

    /**
     * Reads the field directly, so the answer reflects the last $fr$setTxn call, including one
     * that passed null.
     */
    @MixinMethod
    public long $fr$getTxn(){

        // -1 means no transaction was kept, as in KafkaFuture.
        return $fr$txn == null ? -1 : $fr$txn.getTransactionId();

    }

    public interface IProduceRequestResult {

        void $fr$setTxn(ITransaction txn);

        void $fr$setMeta(KafakaMetaData.IKafkaMeta meta);

        long $fr$getTxn();

    }

}
