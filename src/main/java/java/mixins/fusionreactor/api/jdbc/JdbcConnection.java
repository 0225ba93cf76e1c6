/*
 * Wraps the three createStatement, three prepareCall and six prepareStatement overloads of
 * java.sql.Connection implementations so that each new statement can carry a tracker from the
 * connection's IFRDriver. JdbcDriver.connect stores that driver through $fr$setMetaData into the
 * mixed-in field. While the field is null, each wrapper returns whatever its $fr$ counterpart
 * returns. With a driver present, each wrapper first asks it for a tracker: createJdbcStatement
 * with null SQL, or the callable or prepared variant with the caller's SQL. It then gets the
 * statement from the matching $fr$ method with the same arguments, and attaches the tracker
 * through $fr$setTransaction only when the result implements JdbcStatement.Statement.
 */
package java.mixins.fusionreactor.api.jdbc;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.IMixinExcludeChecker;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.mixins.fusionreactor.api.JDBCUtils;

@ClassMatcher(implementz = "java/sql/Connection",
        interfaceType = JdbcConnection.IConnection.class,
        systemKey = "fr.jdbc.mixins.enabled")
public class JdbcConnection implements IMixinExcludeChecker {
    // Placeholder types; the mappings below swap them for the java.sql types by name.
    private class Proxy$Statement {}
    private class Proxy$PreparedStatement {}
    private class Proxy$CallableStatement {}
    /**
     * Extends Exception so that the throws clauses below compile, since a throws clause must name
     * a Throwable type.
     */
    private class Proxy$SQLException extends Exception {}

    /**
     * Null until $fr$setMetaData runs, and while it is null every wrapper below takes its
     * pass-through path. JdbcDriver.connect sets it only when a transaction factory exists and
     * hands back a non-null, non-excluded driver proxy.
     */
    @FieldMixin
    private IFRDriver $fr$ifrDriver;

    /**
     * JdbcDriver reaches this through the IConnection cast right after connecting. Passing null
     * puts every wrapper back on its pass-through path.
     */
    @MixinMethod
    public void $fr$setMetaData(IFRDriver ifrDriver) {
        this.$fr$ifrDriver = ifrDriver;
    }

    /**
     * Each wrapper reads this once into a local, so one call keeps a single view of the driver
     * even if the field changes partway through.
     */
    @MixinMethod
    public IFRDriver $fr$getDriver() {
        return $fr$ifrDriver;
    }

    /**
     * A plain Statement has no SQL at creation, so the tracker is requested with a null SQL
     * argument.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$Statement",
                            newName = "java/sql/Statement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$Statement createStatement() throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        // Without a driver the call passes straight through and no tracker is created.
        if (ifrDriver == null) {
            return this.$fr$createStatement();
        }
        // The tracker is requested before the statement exists. If $fr$createStatement then
        // throws, the exception propagates and this tracker is never attached.
        IFRStatement jdbcRequest = ifrDriver.createJdbcStatement(null);
        Proxy$Statement returnObject = this.$fr$createStatement();
        // A null result, or a statement whose class does not implement JdbcStatement.Statement, is
        // returned without the tracker, because instanceof is false for both.
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    /**
     * Supplies the statement for the wrapper above. As written it returns null, which the wrapper
     * hands back unchanged because null fails the instanceof test.
     */
    public Proxy$Statement $fr$createStatement() throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Same flow as the no-argument form. resultSetType and resultSetConcurrency go unchanged to
     * $fr$createStatement, and the tracker never receives them.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$Statement",
                            newName = "java/sql/Statement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$Statement createStatement(final int resultSetType, final int resultSetConcurrency) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$createStatement(resultSetType, resultSetConcurrency);
        }
        IFRStatement jdbcRequest = ifrDriver.createJdbcStatement(null);
        Proxy$Statement returnObject = this.$fr$createStatement(resultSetType, resultSetConcurrency);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;

    }

    /**
     * Receives exactly the type and concurrency values the caller passed to the wrapper.
     */
    public Proxy$Statement $fr$createStatement(final int resultSetType, final int resultSetConcurrency) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Adds resultSetHoldability. As with the other createStatement forms, the tracker gets null
     * SQL and none of the three int options.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$Statement",
                            newName = "java/sql/Statement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$Statement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws Proxy$SQLException
    {
        // The driver check comes first here too, so with no driver even the tracker factory is
        // never touched.
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        IFRStatement jdbcRequest = ifrDriver.createJdbcStatement(null);
        Proxy$Statement returnObject = this.$fr$createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    /**
     * Unlike the other $fr$ methods this one is final, so it cannot be overridden. It also returns
     * null as written.
     */
    public final Proxy$Statement $fr$createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * A callable statement's SQL is known at creation, so the same sql string goes both to
     * createJdbcCallableStatement and to $fr$prepareCall. The tracker is attached through the same
     * JdbcStatement.Statement cast used for plain statements.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$CallableStatement",
                            newName = "java/sql/CallableStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        // The tracker is created before the statement. A null sql is not checked here and reaches
        // both calls as null.
        IFRCallableStatement jdbcRequest = ifrDriver.createJdbcCallableStatement(sql);
        Proxy$CallableStatement returnObject = this.$fr$prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    /**
     * Gets the four-argument call unchanged. As written it returns null, which the wrapper passes
     * back without a tracker.
     */
    public Proxy$CallableStatement $fr$prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Identical to the four-argument wrapper except that no holdability is forwarded. The tracker
     * still sees only sql.
     */
    @MethodReplacer(
            mappings = {

                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$CallableStatement",
                            newName = "java/sql/CallableStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareCall(sql, resultSetType, resultSetConcurrency);
        }
        IFRCallableStatement jdbcRequest = ifrDriver.createJdbcCallableStatement(sql);
        Proxy$CallableStatement returnObject = this.$fr$prepareCall(sql, resultSetType, resultSetConcurrency);
        // The attach step accepts any result that implements JdbcStatement.Statement, even though
        // it is declared as a callable statement.
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    public Proxy$CallableStatement $fr$prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Single-argument form: sql feeds the tracker and $fr$prepareCall alike, and no result-set
     * options are involved.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$CallableStatement",
                            newName = "java/sql/CallableStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$CallableStatement prepareCall(final String sql) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            // With no driver this returns the $fr$prepareCall result directly, including null.
            return this.$fr$prepareCall(sql);
        }
        IFRCallableStatement jdbcRequest = ifrDriver.createJdbcCallableStatement(sql);
        Proxy$CallableStatement returnObject = this.$fr$prepareCall(sql);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    public Proxy$CallableStatement $fr$prepareCall(final String sql) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * The prepared-statement wrappers mirror prepareCall but ask the driver for a prepared
     * tracker, which can then take bind values per column. This one forwards type, concurrency and
     * holdability to $fr$prepareStatement only.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$PreparedStatement",
                            newName = "java/sql/PreparedStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        // sql goes to the tracker as given, while the three int options never reach it.
        IFRPreparedStatement jdbcRequest = ifrDriver.createJdbcPreparedStatement(sql);
        Proxy$PreparedStatement returnObject = this.$fr$prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;

    }

    /**
     * Returns null as written, so with a driver present the tracker built just before is never
     * attached.
     */
    public Proxy$PreparedStatement $fr$prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Three-argument prepared form: type and concurrency are forwarded, and the tracker is built
     * from sql alone.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$PreparedStatement",
                            newName = "java/sql/PreparedStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency) throws Proxy$SQLException {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareStatement(sql, resultSetType, resultSetConcurrency);
        }
        IFRPreparedStatement jdbcRequest = ifrDriver.createJdbcPreparedStatement(sql);
        Proxy$PreparedStatement returnObject = this.$fr$prepareStatement(sql, resultSetType, resultSetConcurrency);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    public Proxy$PreparedStatement $fr$prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency) throws Proxy$SQLException
    {
        return null;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$PreparedStatement",
                            newName = "java/sql/PreparedStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareStatement(sql, autoGeneratedKeys);
        }
        // This overload is told apart from the int[] and String[] ones only by its parameter
        // types; the tracker request is the same in every prepared form.
        IFRPreparedStatement jdbcRequest = ifrDriver.createJdbcPreparedStatement(sql);
        Proxy$PreparedStatement returnObject = this.$fr$prepareStatement(sql, autoGeneratedKeys);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    public Proxy$PreparedStatement $fr$prepareStatement(final String sql, final int autoGeneratedKeys) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * The columnIndexes array reference is passed on without copying or checking. A null array
     * reaches $fr$prepareStatement as null.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$PreparedStatement",
                            newName = "java/sql/PreparedStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            // The pass-through keeps the array argument exactly as received.
            return this.$fr$prepareStatement(sql, columnIndexes);
        }
        IFRPreparedStatement jdbcRequest = ifrDriver.createJdbcPreparedStatement(sql);
        Proxy$PreparedStatement returnObject = this.$fr$prepareStatement(sql, columnIndexes);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;

    }

    public Proxy$PreparedStatement $fr$prepareStatement(final String sql, final int[] columnIndexes) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Same as the int[] form with column names instead. The String[] reference goes on unchecked
     * and the tracker never sees it.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$PreparedStatement",
                            newName = "java/sql/PreparedStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareStatement(sql, columnNames);
        }
        IFRPreparedStatement jdbcRequest = ifrDriver.createJdbcPreparedStatement(sql);
        Proxy$PreparedStatement returnObject = this.$fr$prepareStatement(sql, columnNames);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    public Proxy$PreparedStatement $fr$prepareStatement(final String sql, final String[] columnNames) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * Simplest prepared form: sql is the only input, and both the tracker and the statement
     * receive it.
     */
    @MethodReplacer(
            mappings = {
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$PreparedStatement",
                            newName = "java/sql/PreparedStatement"),
                    @Mapping(oldName = "java/mixins/fusionreactor/api/jdbc/JdbcConnection$Proxy$SQLException",
                            newName = "java/sql/SQLException")
            }
    )
    public Proxy$PreparedStatement prepareStatement(final String sql) throws Proxy$SQLException
    {
        IFRDriver ifrDriver = this.$fr$getDriver();
        if (ifrDriver == null) {
            return this.$fr$prepareStatement(sql);
        }
        // If createJdbcPreparedStatement throws, the exception propagates before any statement is
        // prepared.
        IFRPreparedStatement jdbcRequest = ifrDriver.createJdbcPreparedStatement(sql);
        Proxy$PreparedStatement returnObject = this.$fr$prepareStatement(sql);
        if (returnObject instanceof JdbcStatement.Statement) {
            ((JdbcStatement.Statement)returnObject).$fr$setTransaction(jdbcRequest);
        }
        return returnObject;
    }

    public Proxy$PreparedStatement $fr$prepareStatement(final String sql) throws Proxy$SQLException
    {
        return null;
    }

    /**
     * IMixinExcludeChecker hook that hands the decision, given the class name, entirely to
     * JDBCUtils.isExcluded.
     */
    @Override
    public boolean isExcluded(String clazzName) {
        return JDBCUtils.isExcluded(clazzName);
    }

    /**
     * The ClassMatcher names this as the interface type. JdbcDriver casts connections to it to
     * call $fr$setMetaData, so only connections that implement it can receive a driver.
     */
    public interface IConnection {
        void $fr$setMetaData(IFRDriver ifrDriver);
    }
}
