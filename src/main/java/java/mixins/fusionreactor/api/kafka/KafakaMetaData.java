/*
 * Gives read access to Kafka client metadata through IKafkaMeta: the set of known topics and the
 * leader address for a topic partition. KafkaProducer hands this view to result futures.
 * KafkaProducerSender uses $fr$fetch to label each synthetic producer transaction with a data
 * source.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Set;

@ClassMatcher(value = "org/apache/kafka/clients/Metadata", interfaceType = KafakaMetaData.IKafkaMeta.class)
public class KafakaMetaData {

    /**
     * Cluster view that $fr$fetch consults to find partition leaders.
     */
    private Proxy$2 cluster;

    @MixinMethod
    Set<String> $fr$getTopics(){

        return topics();

    }

    private Set<String> topics() {

        return null;
    }

    /**
     * Takes Object so callers can pass a partition without knowing the mapped types. Anything that
     * is not a TopicPartition yields "unknown", and so does a partition with no leader. Otherwise
     * the result is the leader's "host:port".
     */
    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafakaMetaData$Proxy$1",newName = "org/apache/kafka/common/TopicPartition" ),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafakaMetaData$Proxy$3",newName = "org/apache/kafka/common/Node" ),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafakaMetaData$Proxy$2",newName = "org/apache/kafka/common/Cluster" )

    })
    public String $fr$fetch(Object tp){

        String result = "unknown";

        if(tp instanceof Proxy$1){

            Proxy$3 node = cluster.leaderFor((Proxy$1)tp);

            if(node != null){

                result = node.host()+":"+ node.port();

            }

        }

        return result;

    }

    public  interface IKafkaMeta {

        Set<String> $fr$getTopics();

        String $fr$fetch(Object tp);

    }

    // Stand-in for Node, remapped by @Mapping
    public class Proxy$3 {

        public String host() {

            return null;

        }

        public int port() {

            return 0;

        }

    }

    // Stand-in for Cluster, remapped by @Mapping
    public class Proxy$2 {

        public Proxy$3 leaderFor(Proxy$1 topicPartition) {

            return null;

        }

    }

    // Stand-in for TopicPartition, remapped by @Mapping
    public class Proxy$1 {

    }

}
