/*
 * Adds a $fr$getAddress method, exposed through INodeSource, to the Redisson NodeSource class
 * named by the matcher. The method follows the entry field to its client, takes that client's
 * socket address and turns it into a string.
 */
package java.mixins.fusionreactor.api.redison;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.mixins.fusionreactor.api.MixinUtils;
import java.net.InetSocketAddress;

@ClassMatcher(value = "org/redisson/connection/NodeSource", interfaceType = NodeSource.INodeSource.class)
public class NodeSource {

    /**
     * The mappings turn this type into MasterSlaveEntry, so the method reads the matched class's
     * own entry field.
     */
    protected Proxy$1 entry;

    // Placeholder types, remapped to the Redisson classes by the @MixinMethod mappings
    private class Proxy$1 {
        public Proxy$2 getClient() { return null;}
    }

    private class Proxy$2 {
        public InetSocketAddress getAddr() { return null;}
    }

    @MixinMethod(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/redison/NodeSource$Proxy$1", newName = "org/redisson/connection/MasterSlaveEntry"), @Mapping(oldName = "java/mixins/fusionreactor/api/redison/NodeSource$Proxy$2", newName = "org/redisson/client/RedisClient") })
    public String $fr$getAddress() {
        Proxy$1 entry = this.entry;
        Proxy$2 client = entry.getClient();
        InetSocketAddress addr = client.getAddr();
        // getHostString gives the host name or address text without a reverse lookup and without
        // the port, while toString gives a host/address:port form, so the output format depends on
        // this branch.
        if (MixinUtils.isJava7()) {
            return addr.getHostString();
        } else {
            return addr.toString();
        }
    }

    public static interface INodeSource {
        String $fr$getAddress();
    }
}
