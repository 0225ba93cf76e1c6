/*
 * Counts the records a Kafka poll result holds per partition and exposes the counts through
 * IConsumerRecords. $fr$getRecords walks partitions(), asks records(partition) for each one, and
 * stores the list size under the partition's toString text.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/ConsumerRecords", interfaceType = ConsumerRecords.IConsumerRecords.class)
public class ConsumerRecords<K, V> {

    /**
     * Builds a new map on each call. A set of two partitions holding 3 and 0 records yields two
     * entries, 3 and 0, so empty partitions still appear. Partitions whose toString text is the
     * same overwrite each other's entry.
     */
    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/ConsumerRecords$Proxy$1", newName = "org/apache/kafka/common/TopicPartition"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/ConsumerRecords$Proxy$2", newName = "org/apache/kafka/clients/consumer/ConsumerRecord")

    })
    public Map<String, Integer> $fr$getRecords() {

        HashMap<String, Integer> map = new HashMap<>();

        Set<Proxy$1> partitions = partitions();

        for (Proxy$1 partition : partitions) {

            List<Proxy$2<K, V>> records = records(partition);

            map.put(partition.toString(), records.size());

        }

        return map;
    }

    public List<Proxy$2<K, V>> records(Proxy$1 partition) {

        return null;

    }

    public Set<Proxy$1> partitions() {
        return null;
    }

    // Stand-in for ConsumerRecord, remapped by @Mapping
    private class Proxy$2<K, V> {
    }

    // Stand-in for TopicPartition, remapped by @Mapping
    private class Proxy$1 {
    }

    public interface IConsumerRecords {

        Map<String, Integer> $fr$getRecords();

    }
}
