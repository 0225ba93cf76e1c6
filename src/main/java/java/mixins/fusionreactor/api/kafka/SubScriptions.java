package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.BridgedMethod;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.util.Set;

/**
 * Matches Kafka's SubscriptionState, so the consumer can read its assigned partitions.
 */
@ClassMatcher({"org/apache/kafka/clients/consumer/internals/SubscriptionState"})
public interface SubScriptions {

    @BridgedMethod("assignedPartitions")
    Set<?> $fr$getAssignments();

}
