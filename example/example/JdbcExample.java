package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Plain JDBC on an in-memory H2 database. Run under the API jar on the boot class path and the
 * stand-in agent, each statement is recorded and printed as a closed JDBC transaction.
 */
public class JdbcExample {
    public static void main(String[] args) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:example");
             Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE fruit(id INT PRIMARY KEY, name VARCHAR(20))");
            st.executeUpdate("INSERT INTO fruit VALUES (1, 'apple')");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO fruit VALUES (?, ?)")) {
                ps.setInt(1, 2);
                ps.setString(2, "pear");
                ps.executeUpdate();
            }
            try (ResultSet rs = st.executeQuery("SELECT name FROM fruit ORDER BY id")) {
                while (rs.next()) {
                    System.out.println("row: " + rs.getString(1));
                }
            }
            try {
                st.executeQuery("SELECT * FROM no_such_table");
            } catch (SQLException e) {
                System.out.println("failed as expected: " + e.getErrorCode());
            }
        }
    }
}
