/*
 * Exposes a Kafka coordinator's consumer group id and coordinator node address through
 * IConsumerCoordinator, which KafkaConsumer casts its coordinator field to. The group id comes
 * from a field getter; the node address is built from the coordinator field's host and port.
 */
package java.mixins.fusionreactor.api.kafka;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = "org/apache/kafka/clients/consumer/internals/AbstractCoordinator", interfaceType = ConsumerCoordinator.IConsumerCoordinator.class)
public abstract class ConsumerCoordinator {

    Proxy$1 coordinator;

    @FieldGetter("groupId")
    abstract String $fr$getGroupId();

    /**
     * Returns null when no coordinator node is held, otherwise "host:port", so host broker1 with
     * port 9092 gives "broker1:9092".
     */
    @MixinMethod(mappings = {

            @Mapping(oldName = "java/mixins/fusionreactor/api/kafka/ConsumerCoordinator$Proxy$1", newName = "org/apache/kafka/common/Node")

    })
    String $fr$getCoordinatorNode() {

        Proxy$1 coordinator = this.coordinator;

        if (coordinator == null) {

            return null;

        }

        return (coordinator.host() + ":" + coordinator.port());

    }

    // Stand-in for the Kafka Node class, remapped by @Mapping
    private class Proxy$1 {

        String host() {

            return null;

        }

        int port() {

            return -1;

        }

    }

    public interface IConsumerCoordinator {

        String $fr$getGroupId();

        String $fr$getCoordinatorNode();

    }

}
