package java.management.fusionreactor;

public interface ITransaction
{
    /**
     * This id is what link(long) and addChild(long) take when another transaction refers to this
     * one.
     */
    long getTransactionId();
    
    /**
     * Sets the sub flavour of this transaction. Can be used set up here anytime before the transaction is closed.
     */
    void setSubFlavour(String subFlavour);
    /**
     * Reads back the value given to setSubFlavour.
     */
    String getSubFlavour();
    
    /**
     * Sets the descriptive text for this transaction.
     */
    void setDescription(String description);
    
    /**
     * Sets the property for this transaction. 
     */
    void setProperty(String propertyName, Object propertyValue);
    /**
     * Pairs with getInternalProperty and removeInternalProperty, which take the same property
     * name.
     */
    void setInternalProperty(String propertyName, Object propertyValue);
    
    /**
     * This will signify the transaction is now complete. This should be 
     * the LAST method called on the transaction object.
     */
    void close();
    
    /**
     * Linking this to another transacted thread.
     */
    void link(long transactionId);
    /**
     * Same as link(long), but given the transaction object instead of its id.
     */
    void link(ITransaction iTransaction);
    
    /**
     * This will allow a Transaction to become a parent of a child Transaction
     * identified by the childId.
     */
    void addChild(long childId);
    /**
     * Same as addChild(long), but given the child transaction object instead of its id.
     */
    void addChild(ITransaction child);
    
    /**
     * This set the throwable object associated with this transaction.
     */
    void setTrappedThrowable(Throwable t);

    <T> T getInternalProperty(String propertyName);

    <T> T getConfiguration(String configName, T defaultValue);

    /**
     * Returns the throwable stored by setTrappedThrowable.
     */
    Throwable getTrappedThrowable();

    void removeInternalProperty(String propName);
    
    String getDescription();

    /**
     * There is no setter; the flavour is fixed when the factory's createTransaction is given one.
     */
    String getFlavour();

    String getApplicationName();
    /**
     * The servlet context name is given alongside the application name.
     */
    void setApplicationName(String applicationName, String servletContextName);
    void setTransactionName(String transactionName, String applicationName);
    
    /**
     * Changes the mode of transactions so that if transaction B exists within context of transaction A. The
     * call to transactionB.close() will not trigger the call to transactionA.addChild(transactionB). 
     * Instead transactionB's parentId is set to transactionA's parentId. So in essence B is could be seen 
     * as a sibling of A, but still with A as a parent (not a child).
     */
    void setFlat(boolean flat);

    /**
     * Searches for the deepest active child of this transaction. If this doesn't have children then
     * null will be returned.
     */
    ITransaction getDeepestActiveChild();
}
