/*
 * Tracks a result set: cursor moves given as a row position or as an increment, then close.
 */
package java.mixins.fusionreactor.api.jdbc;

import java.sql.SQLException;

public interface IFRResultSet {
    boolean advanceCursorAndLog(long row) throws SQLException;

    void close();

    boolean advanceCursorAndLogIncrementRow(long rows) throws SQLException;
}
