package java.management.fusionreactor;

import java.mixins.fusionreactor.api.jdbc.IFRDriver;
import java.util.Properties;

/**
 * Creates, wraps and looks up transactions; held by Management through setTransactionFactory.
 */
public interface ITransactionFactory {
    /**
     * This overload takes no flavour; the other one also fixes the flavour that getFlavour later
     * returns.
     */
    public ITransaction createTransaction(String description, boolean isNestedTransaction);
    public ITransaction createTransaction(String description, String flavour, boolean isNestedTransaction);
    /**
     * Returns a driver proxy around wrappedDriver for the given JDBC url and connection
     * properties.
     */
    public IFRDriver createJdbcDriverProxy(String url, Properties info, Object wrappedDriver);


    /**
     * Returns the current ITransaction associated with the Thread from which this method is invoked
     *
     * @return the ITransaction associated with the Thread from which this method is invoked
     */
    public ITransaction currentTransaction();
    /**
     * Returns a wrapped transaction instance. This transaction will be a container for a raw
     * transaction object.
     *
     * @param rawTransaction the underlying transaction object that will be wrapped
     */
    public ITransaction wrapTransaction(Object rawTransaction);


    /**
     * Create and return a synthetic (placeholder) transaction with the specified flavour, description, and timings.
     *
     * @param flavour      the transaction flavour
     * @param description  a meaningful description of the transaction
     * @param startTime    the system time the transaction was started
     * @param finishTime   the system time the transaction finished
     *
     * @return a newly created ITransaction
     */
    public ITransaction createSyntheticTransaction(String flavour, String description, long startTime, long finishTime);
}
