/*
 * Statement-tracking contract: start and end calls around execution, a slot for a trapped
 * throwable, result-set registration, batch SQL collection and an enable/disable switch.
 */
package java.mixins.fusionreactor.api.jdbc;

public interface IFRStatement {

    void commonExecuteStart(String statement) throws Throwable;

    void commonExecuteEnd() throws Throwable;

    void close();

    void setTrappedThrowable(Throwable throwable);

    void registerResultSet(Object proxyResultSet);

    void deregisterResultSet(Object proxyResultSet);

    IFRResultSet createResultSet(Object resultSet);

    void addBatchStatement(String sql);

    void clearBatch();

    void enable();

    void disable();

    boolean isEnabled();

}
