/*
 * Tracker type for callable statements; adds no members to IFRPreparedStatement.
 */
package java.mixins.fusionreactor.api.jdbc;

public interface IFRCallableStatement extends IFRPreparedStatement {

}
