/*
 * Stand-in for Lucee's SQL holder (Lucee is a whole CFML engine): the text of a query of queries.
 */
package lucee.runtime.db;

public class SQL {
    private final String sql;

    public SQL(String sql) {
        this.sql = sql;
    }

    public String getSQLString() {
        return sql;
    }
}
