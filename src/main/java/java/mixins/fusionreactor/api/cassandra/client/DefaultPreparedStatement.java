/*
 * Exposes the driver's DefaultPreparedStatement query string and keyspace under $fr$-prefixed
 * names, each bridged by @BridgedMethod to getQueryString and getQueryKeyspace.
 */
package java.mixins.fusionreactor.api.cassandra.client;

import java.mixins.fusionreactor.annotations.BridgedMethod;
import java.mixins.fusionreactor.annotations.ClassMatcher;

/**
 * Mixin to capture Cassandra's DefaultPreparedStatement interface.
 *
 */
@ClassMatcher({"com/datastax/driver/core/DefaultPreparedStatement"})
public interface DefaultPreparedStatement {

    @BridgedMethod("getQueryString")
    String $fr$getQueryString();

    @BridgedMethod("getQueryKeyspace")
    String $fr$getQueryKeyspace();


}
