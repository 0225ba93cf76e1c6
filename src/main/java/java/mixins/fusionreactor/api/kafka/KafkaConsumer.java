/*
 * Exposes a Kafka consumer's metadata, group id, coordinator address, client id and first assigned
 * partition through IKafkaConsumer. Group id and coordinator address are delegated to the
 * coordinator field, which only answers when it also implements
 * ConsumerCoordinator.IConsumerCoordinator. The assignment comes from the subscriptions field
 * through SubScriptions. The delegating getters return null when their field is null or lacks the
 * interface.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Set;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/KafkaConsumer", interfaceType = KafkaConsumer.IKafkaConsumer.class)
public abstract class KafkaConsumer {

    private Proxy$1 coordinator;

    private Proxy$2 subscriptions;

    /**
     * Reads the consumer's metadata field, typed as Kafka's Metadata, and returns it as the
     * IKafkaMeta view from KafakaMetaData.
     */
    @FieldGetter(value = "metadata", fieldType = "org/apache/kafka/clients/Metadata")
    public KafakaMetaData.IKafkaMeta $fr$getMetaData() {

        return null;

    }

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$1", newName = "org/apache/kafka/clients/consumer/internals/ConsumerCoordinator")

    })
    public String $fr$getGroupId() {

        // Reads the field once into a local so the null check and the cast act on the same
        // reference.
        Proxy$1 coor = coordinator;

        if (coor == null) {

            return null;

        }

        if (coor instanceof ConsumerCoordinator.IConsumerCoordinator) {

            return ((ConsumerCoordinator.IConsumerCoordinator) coor).$fr$getGroupId();

        }

        return null;

    }

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$1", newName = "org/apache/kafka/clients/consumer/internals/ConsumerCoordinator")

    })
    public String $fr$getCoordinatorNode() {

        Proxy$1 coor = coordinator;

        if (coor == null) {

            return null;

        }

        if (coor instanceof ConsumerCoordinator.IConsumerCoordinator) {

            return ((ConsumerCoordinator.IConsumerCoordinator) coor).$fr$getCoordinatorNode();

        }

        return null;

    }

    @FieldGetter("clientId")
    abstract String $fr$getClientId();

    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$2", newName = "org/apache/kafka/clients/consumer/internals/SubscriptionState"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/KafkaConsumer$Proxy$3", newName = "org/apache/kafka/common/TopicPartition")

    })
    public String $fr$getAssignment() {

        // The assignment is read only when SubscriptionState carries the SubScriptions interface.
        // Otherwise, including when the field is null, the result is null.
        Proxy$2 subs = subscriptions;

        if (subs instanceof SubScriptions) {

            Set<?> assignments = ((SubScriptions) subs).$fr$getAssignments();

            // No assigned partitions gives null rather than an empty string. For a set of
            // {orders-0, orders-1}, the result is the text of whichever partition the set yields
            // first, so it depends on the set's iteration order.
            if (assignments.isEmpty())
                return null;

            else {

                // Only the first assigned partition is reported
                Proxy$3 topic = (Proxy$3) assignments.iterator().next();
                return topic.toString();
            }
        }
        return null;

    }

    // Stand-in for ConsumerCoordinator, remapped by @Mapping
    private class Proxy$1 {
    }

    // Stand-in for SubscriptionState, remapped by @Mapping
    private class Proxy$2 {
    }

    // Stand-in for TopicPartition, remapped by @Mapping
    private class Proxy$3 {
    }

    public interface IKafkaConsumer {

        KafakaMetaData.IKafkaMeta $fr$getMetaData();

        String $fr$getGroupId();

        String $fr$getCoordinatorNode();

        String $fr$getClientId();

        String $fr$getAssignment();

    }

}
