/*
 * Turns each produce response into one synthetic monitoring transaction per counted record.
 * handleProduceResponse sums record counts over the batches and spreads the request latency across
 * them. It then creates a "Kafka"/"Producer" transaction for each record, carrying the partition
 * and its leader address, and finally always runs $fr$handleProduceResponse. The metadata field
 * supplies leader addresses through KafakaMetaData.IKafkaMeta.
 */
package java.mixins.fusionreactor.api.kafka;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.util.Map;

@ClassMatcher(value = "org/apache/kafka/clients/producer/internals/Sender", interfaceType = KafkaProducerSender.IKafkaSender.class)
public class KafkaProducerSender {

    /**
     * Producer metadata. When it lacks IKafkaMeta, each transaction gets "Unknown" as its data
     * source.
     */
    Proxy$5 metadata;

    @MethodReplacer(mappings = {

            @Mapping(newName ="org/apache/kafka/clients/ClientResponse" ,oldName ="java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$1"),
            @Mapping(newName ="org/apache/kafka/common/TopicPartition" ,oldName ="java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$2"),
            @Mapping(newName ="org/apache/kafka/clients/ClientRequest" ,oldName ="java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$4"),
            @Mapping(newName ="org/apache/kafka/clients/Metadata" ,oldName ="java/mixins/fusionreactor/api/kafka/KafkaProducerSender$Proxy$5")

    })
    public void handleProduceResponse(Proxy$1 response, Map<Proxy$2, Object> batches, long now){

        // Any Throwable from the monitoring work is swallowed. Because the delegation sits in
        // finally, a monitoring failure never stops $fr$handleProduceResponse from running.
        try {

            long numRecords = 0;

            // Batches that do not implement ProducerBatchRecord.IProducerRecordCount add nothing
            // to the count.
            for (Object batch : batches.values()) {

                if (batch instanceof ProducerBatchRecord.IProducerRecordCount) {

                    numRecords += ((ProducerBatchRecord.IProducerRecordCount) batch).$fr$recordCount();

                }

            }

            // Returning here also guards the division below against zero, and the finally block
            // still handles the response.
            if (numRecords == 0) {

                return;

            }

            long responseStop = response.receivedTimeMs();

            long ms = response.requestLatencyMs();

            // The start is back-dated from the receive time. With receipt at 10,000 ms, 40 ms
            // latency and 3 records, the start is 9,960 and each record gets 13 ms by integer
            // division. Latency below the record count gives each record 0 ms.
            long responseStart = responseStop - ms;

            // The request latency is split evenly across all records in the response
            long distributedMs = ms / numRecords;

            ITransactionFactory tfactory = Management.getTransactionFactory();

            for (Map.Entry<Proxy$2, Object> entry : batches.entrySet()) {

                Proxy$2 key = entry.getKey();

                Object r = entry.getValue();

                int nrecs = 0;

                if (r instanceof ProducerBatchRecord.IProducerRecordCount) {

                    nrecs = ((ProducerBatchRecord.IProducerRecordCount) r).$fr$recordCount();

                }

                for (int i = 0; i < nrecs; i++) {

                    // Every record's transaction spans the same window, from the response start to
                    // start plus its share, so the per-record transactions overlap rather than
                    // follow one another.
                    ITransaction txn = tfactory.createSyntheticTransaction("Kafka", "Producer", responseStart, responseStart + distributedMs);

                    txn.setDescription("TopicPartition: " + key.toString());

                    txn.setInternalProperty("__txn_ds_type", "framework");

                    txn.setInternalProperty("__txn_pivot", key.toString());

                    // The partition key goes to $fr$fetch, which returns the leader's "host:port"
                    // or "unknown".
                    if (metadata instanceof KafakaMetaData.IKafkaMeta) {

                        txn.setInternalProperty("__txn_data_source", ((KafakaMetaData.IKafkaMeta) metadata).$fr$fetch(key));

                    }else{

                        txn.setInternalProperty("__txn_data_source", "Unknown");

                    }

                    txn.close();

                }

            }

        }catch(Throwable t){}finally{

            $fr$handleProduceResponse(response, batches, now);

        }


    }

    public void $fr$handleProduceResponse(Proxy$1 response, Map<Proxy$2, Object> batches, long now){

    }

    public interface IKafkaSender {

    }

    // Stand-in for ClientResponse, remapped by @Mapping
    public class Proxy$1 {

        public long receivedTimeMs(){

            return -1;
        }

        public long requestLatencyMs(){

            return -1;

        }

        public Proxy$4 request() {

            return null;

        }

    }

    // Stand-in for ClientRequest, remapped by @Mapping
    public class Proxy$4 {

        public long sendTimeMs(){

            return -1;

        }

    }

    // Stand-in for TopicPartition, remapped by @Mapping
    public class Proxy$2 {

    }

    // Stand-in for Metadata, remapped by @Mapping
    public class Proxy$5 {

    }

}
