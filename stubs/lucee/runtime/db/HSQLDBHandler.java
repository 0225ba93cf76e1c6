/*
 * Stand-in for Lucee's query-of-queries handler (Lucee is a whole CFML engine; no served Lucee has
 * this execute signature). It runs the query for real: each query variable the SQL names becomes a
 * table of an in-memory H2 database, then the SQL runs there over JDBC.
 */
package lucee.runtime.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lucee.runtime.PageContext;
import lucee.runtime.type.Query;

public class HSQLDBHandler {
    private static final AtomicInteger DATABASES = new AtomicInteger();

    public Query execute(PageContext pc, SQL sql, int maxrows, int fetchsize, int timeout) throws SQLException {
        String text = sql.getSQLString();
        ArrayList<String> usedTables = new ArrayList<>();
        // Each call opens a new in-memory H2 database with its own number, which H2 drops once
        // this connection closes, so tables never carry over between calls; Lucee's handler of
        // this name runs queries of queries on HSQLDB instead.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:qoq" + DATABASES.incrementAndGet())) {
            for (Map.Entry<String, Query> e : pc.getQueries().entrySet()) {
                if (text.toLowerCase(Locale.ROOT).matches("(?s).*\\b" + e.getKey().toLowerCase(Locale.ROOT) + "\\b.*")) {
                    addTable(conn, pc, e.getKey(), e.getValue(), false, usedTables);
                }
            }
            try (Statement st = conn.createStatement()) {
                st.setMaxRows(maxrows);
                if (fetchsize > 0) st.setFetchSize(fetchsize);
                st.setQueryTimeout(timeout);
                try (ResultSet rs = st.executeQuery(text)) {
                    String[] columns = new String[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < columns.length; i++) columns[i] = rs.getMetaData().getColumnLabel(i + 1);
                    Query result = new Query(columns);
                    while (rs.next()) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) row[i] = rs.getObject(i + 1);
                        result.addRow(row);
                    }
                    return result;
                }
            }
        }
    }

    private static void addTable(Connection conn, PageContext pc, String name, Query query, boolean doSimpleTypes, ArrayList<String> usedTables) throws SQLException {
        String[] columns = query.getColumns();
        StringBuilder create = new StringBuilder("CREATE TABLE ").append(name).append(" (");
        for (int i = 0; i < columns.length; i++) create.append(i == 0 ? "" : ", ").append(columns[i]).append(" VARCHAR");
        try (Statement st = conn.createStatement()) {
            st.execute(create.append(")").toString());
        }
        String marks = String.join(", ", Collections.nCopies(columns.length, "?"));
        try (PreparedStatement insert = conn.prepareStatement("INSERT INTO " + name + " VALUES (" + marks + ")")) {
            for (Object[] row : query.getRows()) {
                for (int i = 0; i < columns.length; i++) insert.setString(i + 1, row[i] == null ? null : String.valueOf(row[i]));
                insert.executeUpdate();
            }
        }
        usedTables.add(name);
    }
}
