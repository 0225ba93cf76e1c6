/*
 * Gives the Cassandra driver's SessionManager two accessors through ISessionManager. The logged
 * keyspace is bridged to getLoggedKeyspace. The cluster name is read by following the session's
 * cluster field to its metadata. The private Cluster and Metadata classes are mapped to the
 * driver's Cluster and Metadata types for that walk.
 */
package java.mixins.fusionreactor.api.cassandra.client;

import java.mixins.fusionreactor.annotations.BridgedMethod;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

/**
 * Mixin to capture the Cassandra cluster and logged keyspace data of Cassandra client.
 *
 */
@ClassMatcher(value = "com/datastax/driver/core/SessionManager",
        interfaceType = SessionManager.ISessionManager.class)
public abstract class SessionManager {
    /**
     * Read but never assigned in this class; $fr$getClusterName depends on the matched object's
     * field of this name.
     */
    Cluster cluster;

    private class Cluster {
        public Metadata getMetadata() {
            return null;
        }
    }

    private class Metadata {
        String getClusterName() {
            return null;
        }
    }

    @BridgedMethod("getLoggedKeyspace")
    abstract String $fr$getLoggedKeyspace();

    @MixinMethod(mappings = {
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/SessionManager$Cluster",
                    newName = "com/datastax/driver/core/Cluster"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/SessionManager$Metadata",
                    newName = "com/datastax/driver/core/Metadata")
    })
    public String $fr$getClusterName() {
        // A null cluster or null metadata throws NullPointerException, and nothing here catches
        // it.
        Cluster cluster = this.cluster;
        Metadata metadata = cluster.getMetadata();

        return metadata.getClusterName();
    }

    public interface ISessionManager {

        String $fr$getClusterName();

        String $fr$getLoggedKeyspace();
    }
}
