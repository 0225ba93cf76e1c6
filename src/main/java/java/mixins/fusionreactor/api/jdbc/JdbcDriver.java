/*
 * Wraps java.sql.Driver.connect so that each new connection can be given an IFRDriver. The
 * connection always comes from $fr$connect first. Then, unless JDBCUtils excludes this driver
 * class, a connection implementing JdbcConnection.IConnection gets a driver proxy built by the
 * management transaction factory from the url, the properties and the connection itself. Every
 * exit returns that same connection, so a missing factory, a null proxy or an excluded proxy
 * leaves the connection without a driver rather than failing connect.
 */
package java.mixins.fusionreactor.api.jdbc;

import java.management.fusionreactor.ITransactionFactory;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.IMixinExcludeChecker;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.api.JDBCUtils;
import java.util.Properties;

@ClassMatcher(implementz = "java/sql/Driver",
        interfaceType = JdbcDriver.IDriver.class,
        systemKey = "fr.jdbc.mixins.enabled")
public class JdbcDriver implements IMixinExcludeChecker {
    // Placeholder types; the mappings below swap them for java.sql.Connection and java.sql.SQLException by name.
    private class Proxy$1 {}
    private class Proxy$2 extends Exception {}


    public interface IDriver {}

    @MethodReplacer
    (
        mappings = {
                @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcDriver$Proxy$1",
                        newName = "java/sql/Connection"),
                @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcDriver$Proxy$2",
                        newName = "java/sql/SQLException")
        }
    )
    public Proxy$1 connect(final String url, Properties info) throws Proxy$2 {
        Proxy$1 connection = this.$fr$connect(url, info);
        // The exclusion check runs after connecting, so excluded driver classes still connect
        // normally and just skip the proxy.
        if (JDBCUtils.isDriverExcluded(this.getClass().getName())) {
            return connection;
        }
        // A null connection fails this test and is returned as is.
        if(connection instanceof JdbcConnection.IConnection) {
            ITransactionFactory transactionFactory = Management.getTransactionFactory();
            if(transactionFactory != null) {
                IFRDriver jdbcDriverProxy = transactionFactory.createJdbcDriverProxy(url, info, connection);
                if (jdbcDriverProxy == null) {
                    return connection;
                }
                // The proxy has a second say: even when the factory builds one, its own isExcluded
                // can keep it off the connection.
                if (jdbcDriverProxy.isExcluded()) {
                    return connection;
                }
                ((JdbcConnection.IConnection) connection).$fr$setMetaData(jdbcDriverProxy);
            }
        }
        return connection;
    }

    public Proxy$1 $fr$connect(final String url, Properties info) throws Proxy$2 {
        return null;
    }

    @Override
    public boolean isExcluded(String clazzName) {
        return JDBCUtils.isExcluded(clazzName);
    }
}
