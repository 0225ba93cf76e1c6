package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.MixinMethod;

/**
 * Matches ProducerBatch, so the sender can count the records of each batch.
 */
@ClassMatcher(value = "org/apache/kafka/clients/producer/internals/ProducerBatch", interfaceType = ProducerBatchRecord.IProducerRecordCount.class)
public class ProducerBatchRecord {

    private int recordCount;

    @MixinMethod
    public int $fr$recordCount(){

        return recordCount;

    }

    public interface IProducerRecordCount {

        int $fr$recordCount();

    }

}
