/*
 * Adds $fr$getQueryString to the Cassandra driver's BoundStatement, exposed through
 * IBoundStatement, which returns the query text of the prepared statement behind the bound
 * statement.
 */
package java.mixins.fusionreactor.api.cassandra.client;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MixinMethod;

/**
 * Mixin to add the queryString to the transaction.
 *
 */
@ClassMatcher(value = {"com/datastax/driver/core/BoundStatement"},
        interfaceType = BoundStatement.IBoundStatement.class)
public abstract class BoundStatement {

    public Proxy$1 preparedStatement() {
        return null;
    }

    //PreparedStatements are actually DefaultPreparedStatements
    private interface Proxy$1 {
        String getQueryString();
    }

    @MixinMethod(mappings = {
            @Mapping(oldName = "java/mixins/fusionreactor/api/cassandra/client/BoundStatement$Proxy$1",
                    newName = "com/datastax/driver/core/PreparedStatement")
    })
    public String $fr$getQueryString() {
        // The @Mapping names the driver's PreparedStatement in place of Proxy$1 for this call
        // chain. If preparedStatement() yields null, the next line throws NullPointerException,
        // and nothing here catches it.
        Proxy$1 preparedStatement = this.preparedStatement();
        return preparedStatement.getQueryString();
    }

    public interface IBoundStatement {
        String $fr$getQueryString();
    }

}
