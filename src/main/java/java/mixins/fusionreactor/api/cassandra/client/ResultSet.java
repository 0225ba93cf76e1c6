/*
 * Attaches three accessors to both Cassandra result set page classes, MultiPage and SinglePage:
 * the queried host's details and the warnings, both read from the execution info, plus a bridge to
 * getAvailableWithoutFetching. Proxy$1, Proxy$2 and Proxy$3 declare only the calls these methods
 * make, and each @Mapping ties one of them to ExecutionInfo, Host or VersionNumber. Callers reach
 * all three methods through IResultSet.
 */
package java.mixins.fusionreactor.api.cassandra.client;

import java.mixins.fusionreactor.annotations.BridgedMethod;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mixin for ResultSet to capture Cassandra queried host data,
 * and bridge the ResultSet's getAvailableWithoutFetching() to $fr$getAvailableWithoutFetching().
 * Also capture the execution info warnings.
 *
 *
 */
@ClassMatcher(value = {"com/datastax/driver/core/ArrayBackedResultSet$MultiPage",
        "com/datastax/driver/core/ArrayBackedResultSet$SinglePage"},
        interfaceType = ResultSet.IResultSet.class)
public abstract class ResultSet {

    abstract Proxy$1 getExecutionInfo();
    class Proxy$1 {
        Proxy$2 getQueriedHost() {
            return null;
        }

        List<String> getWarnings() {
            return null;
        }
    }

    class Proxy$2 {
        InetAddress getAddress() {
            return null;
        }

        String getDseWorkload() {
            return null;
        }

        Proxy$3 getDseVersion() {
            return null;
        }

        Proxy$3 getCassandraVersion() {
            return null;
        }

        String getRack() {
            return null;
        }

        String getDatacenter() {
            return null;
        }
    }

    // Declares no members, because version values are only passed to String.valueOf and no method
    // of the version type is called.
    class Proxy$3 {

    }

    @MixinMethod(mappings = {
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/ResultSet$Proxy$1",
                    newName = "com/datastax/driver/core/ExecutionInfo"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/ResultSet$Proxy$2",
                    newName = "com/datastax/driver/core/Host"),
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/ResultSet$Proxy$3",
                    newName = "com/datastax/driver/core/VersionNumber")
    })
    public Map<String, String> $fr$getQueriedHost() {
        // A null execution info or queried host throws NullPointerException before any map entry
        // is written.
        Proxy$1 executionInfo = getExecutionInfo();
        Proxy$2 queriedHost = executionInfo.getQueriedHost();

        // Keys are fixed: workload, dseversion, version, rack, dc and, when an address exists,
        // host. For example, a host with no DSE version stores the text "null" under dseversion,
        // since String.valueOf on a null object returns that string, while a missing workload,
        // rack or dc stays a real null value.
        HashMap<String, String> hostData = new HashMap<>();
        hostData.put("workload", queriedHost.getDseWorkload());
        hostData.put("dseversion", String.valueOf(queriedHost.getDseVersion()));
        hostData.put("version", String.valueOf(queriedHost.getCassandraVersion()));
        hostData.put("rack", queriedHost.getRack());
        hostData.put("dc", queriedHost.getDatacenter());

        // The host entry is added only for a non-null address, and InetAddress.getHostName may
        // perform a reverse name lookup.
        final InetAddress address = queriedHost.getAddress();
        if (address != null) {
            hostData.put("host", address.getHostName());
        }

        return hostData;
    }

    @MixinMethod(mappings = {
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/ResultSet$Proxy$1",
                    newName = "com/datastax/driver/core/ExecutionInfo")
    })
    public List<String> $fr$getWarnings() {
        // Passes on whatever list the execution info returns; this method builds no list of its
        // own.
        Proxy$1 executionInfo = getExecutionInfo();

        return executionInfo.getWarnings();
    }

    // Abstract here, and @BridgedMethod points it at the matched class's
    // getAvailableWithoutFetching.
    @BridgedMethod("getAvailableWithoutFetching")
    abstract int $fr$getAvailableWithoutFetching();

    public interface IResultSet {

        int $fr$getAvailableWithoutFetching();

        Map<String, String> $fr$getQueriedHost();

        List<String> $fr$getWarnings();
    }
}
