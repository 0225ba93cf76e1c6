/*
 * Stand-in for Lucee's Query (Lucee is a whole CFML engine): named columns and rows of values.
 */
package lucee.runtime.type;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final String[] columns;
    private final List<Object[]> rows = new ArrayList<>();

    public Query(String... columns) {
        this.columns = columns;
    }

    public Query addRow(Object... values) {
        rows.add(values);
        return this;
    }

    public String[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
