/*
 * Stand-in for Lucee's PageContext (Lucee is a whole CFML engine): holds the page's query variables
 * that a query of queries reads as tables.
 */
package lucee.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import lucee.runtime.type.Query;

public class PageContext {
    private final Map<String, Query> queries = new LinkedHashMap<>();

    public void setVariable(String name, Query query) {
        queries.put(name, query);
    }

    public Map<String, Query> getQueries() {
        return queries;
    }
}
