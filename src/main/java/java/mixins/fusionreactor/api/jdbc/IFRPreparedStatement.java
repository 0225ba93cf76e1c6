/*
 * Statement tracker that also takes bind values by column number.
 */
package java.mixins.fusionreactor.api.jdbc;

public interface IFRPreparedStatement extends IFRStatement {
    void setBindArgumentValue(int columnNumber, Object value);

    void setBindArgumentValue(int columnNumber, String value);
}
