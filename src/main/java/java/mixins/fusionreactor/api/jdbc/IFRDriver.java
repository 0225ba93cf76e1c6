/*
 * Builds statement trackers from SQL text; JdbcDriver.connect discards a driver whose isExcluded
 * returns true.
 */
package java.mixins.fusionreactor.api.jdbc;

public interface IFRDriver {


    IFRStatement createJdbcStatement(String sql);

    IFRCallableStatement createJdbcCallableStatement(String sql);

    IFRPreparedStatement createJdbcPreparedStatement(String sql);

    boolean isExcluded();
}
