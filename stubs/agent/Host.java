/*
 * Stand-in for the monitoring agent's host objects (the agent itself can't be had): the
 * transaction factory, system utils and Catalina log-manager callback that it hands to Management.
 * It records what the woven code reports, prints one line per closed transaction, and lets tests
 * read what it recorded.
 */
package agent;

import java.management.fusionreactor.ICatalinaClassLoaderLogManager;
import java.management.fusionreactor.ISystemUtils;
import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.ITransactionFactory;
import java.mixins.fusionreactor.api.jdbc.IFRCallableStatement;
import java.mixins.fusionreactor.api.jdbc.IFRDriver;
import java.mixins.fusionreactor.api.jdbc.IFRPreparedStatement;
import java.mixins.fusionreactor.api.jdbc.IFRResultSet;
import java.mixins.fusionreactor.api.jdbc.IFRStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class Host implements ITransactionFactory, ISystemUtils, ICatalinaClassLoaderLogManager {
    public static final Host INSTANCE = new Host();

    /** Every transaction created, in order, and those closed, in the order they closed. */
    public final List<Txn> created = new CopyOnWriteArrayList<>();
    public final List<Txn> closed = new CopyOnWriteArrayList<>();
    /** Every JDBC tracker the driver proxies handed out. */
    public final List<Tracker> trackers = new CopyOnWriteArrayList<>();
    /** Loggers given to addLogger, and the [logger, all loggers] pairs given to resetLoggers. */
    public final List<Logger> loggers = new CopyOnWriteArrayList<>();
    public final List<Object[]> resets = new CopyOnWriteArrayList<>();

    private final AtomicLong ids = new AtomicLong();
    private final ThreadLocal<Txn> current = new ThreadLocal<>();
    private volatile boolean jdbcTracking = true;

    public Txn find(long id) {
        for (Txn t : created) {
            if (t.id == id) return t;
        }
        return null;
    }

    @Override
    public ITransaction createTransaction(String description, boolean isNestedTransaction) {
        return createTransaction(description, null, isNestedTransaction);
    }

    /** The new transaction becomes the thread's current one, with the previous one as parent. */
    @Override
    public ITransaction createTransaction(String description, String flavour, boolean isNestedTransaction) {
        Txn parent = current.get();
        Txn t = new Txn(flavour, description, parent, System.currentTimeMillis());
        if (parent != null) parent.active.add(t);
        current.set(t);
        return t;
    }

    @Override
    public ITransaction createSyntheticTransaction(String flavour, String description, long startTime, long finishTime) {
        Txn t = new Txn(flavour, description, null, startTime);
        t.setSubFlavour(description);
        t.end = finishTime;
        return t;
    }

    @Override
    public ITransaction currentTransaction() {
        return current.get();
    }

    /** A transaction of this host is its own container; any other raw object has none. */
    @Override
    public ITransaction wrapTransaction(Object rawTransaction) {
        return rawTransaction instanceof Txn ? (Txn) rawTransaction : null;
    }

    @Override
    public IFRDriver createJdbcDriverProxy(String url, Properties info, Object wrappedDriver) {
        return new DriverProxy(url);
    }

    @Override
    public boolean isJdbcTrackingOn() {
        return jdbcTracking;
    }

    @Override
    public void enableJdbcTracking() {
        jdbcTracking = true;
    }

    @Override
    public void disabledJdbcTracking() {
        jdbcTracking = false;
    }

    @Override
    public void addLogger(Logger logger) {
        loggers.add(logger);
    }

    @Override
    public void resetLoggers(Logger logger, Map<String, Logger> allLoggers) {
        resets.add(new Object[]{logger, allLoggers});
    }

    /** A transaction: every member keeps what it is told. */
    public class Txn implements ITransaction {
        public final long id = ids.incrementAndGet();
        public final String flavour;
        public final Txn parent;
        public final long start;
        public volatile long end = -1;
        public volatile boolean isClosed;
        public final Map<String, Object> properties = new ConcurrentHashMap<>();
        public final Map<String, Object> internal = new ConcurrentHashMap<>();
        public final List<Long> links = new CopyOnWriteArrayList<>();
        public final List<Long> children = new CopyOnWriteArrayList<>();
        final List<Txn> active = new CopyOnWriteArrayList<>();
        private volatile String subFlavour, description, applicationName, servletContextName, transactionName, transactionNameApplication;
        private volatile Throwable trapped;
        private volatile boolean flat;

        Txn(String flavour, String description, Txn parent, long start) {
            this.flavour = flavour;
            this.description = description;
            this.parent = parent;
            this.start = start;
            created.add(this);
        }

        public long getTransactionId() { return id; }
        public void setSubFlavour(String subFlavour) { this.subFlavour = subFlavour; }
        public String getSubFlavour() { return subFlavour; }
        public void setDescription(String description) { this.description = description; }
        public String getDescription() { return description; }
        public String getFlavour() { return flavour; }
        public void setProperty(String name, Object value) { put(properties, name, value); }
        public void setInternalProperty(String name, Object value) { put(internal, name, value); }
        @SuppressWarnings("unchecked")
        public <T> T getInternalProperty(String name) { return (T) internal.get(name); }
        public void removeInternalProperty(String name) { internal.remove(name); }
        public <T> T getConfiguration(String configName, T defaultValue) { return defaultValue; }
        public void link(long transactionId) { links.add(transactionId); }
        public void link(ITransaction other) { link(other.getTransactionId()); }
        public void addChild(long childId) { children.add(childId); }
        public void addChild(ITransaction child) { addChild(child.getTransactionId()); }
        public void setTrappedThrowable(Throwable t) { trapped = t; }
        public Throwable getTrappedThrowable() { return trapped; }
        public String getApplicationName() { return applicationName; }
        public String getTransactionName() { return transactionName; }
        public void setApplicationName(String applicationName, String servletContextName) {
            this.applicationName = applicationName;
            this.servletContextName = servletContextName;
        }
        /** The application given with a transaction name is kept with that name, beside the transaction's own. */
        public void setTransactionName(String transactionName, String applicationName) {
            this.transactionName = transactionName;
            this.transactionNameApplication = applicationName;
        }
        public void setFlat(boolean flat) { this.flat = flat; }

        /** The newest open child, followed down to its own newest open child. */
        public ITransaction getDeepestActiveChild() {
            Object[] open = active.toArray();
            if (open.length == 0) return null;
            Txn child = (Txn) open[open.length - 1];
            ITransaction deeper = child.getDeepestActiveChild();
            return deeper != null ? deeper : child;
        }

        /** Records the transaction, hands it to its parent (or, when flat, to the parent's parent) and restores the parent as current. */
        public void close() {
            if (isClosed) return;
            isClosed = true;
            if (end < 0) end = System.currentTimeMillis();
            if (parent != null) {
                parent.active.remove(this);
                Txn owner = flat ? parent.parent : parent;
                if (owner != null) owner.addChild(this);
            }
            if (current.get() == this) current.set(parent);
            closed.add(this);
            System.out.println("[agent] closed " + this);
        }

        @Override
        public String toString() {
            return "#" + id + " " + flavour + (subFlavour == null ? "" : "/" + subFlavour) + " \"" + description + "\""
                    + (properties.isEmpty() ? "" : " " + properties) + (trapped == null ? "" : " failed: " + trapped);
        }
    }

    private static void put(Map<String, Object> map, String name, Object value) {
        if (value == null) map.remove(name); else map.put(name, value);
    }

    /** The driver proxy a connection is given: hands out one tracker per statement. */
    public class DriverProxy implements IFRDriver {
        public final String url;

        DriverProxy(String url) { this.url = url; }

        public IFRStatement createJdbcStatement(String sql) { return new Tracker(url, sql); }
        public IFRCallableStatement createJdbcCallableStatement(String sql) { return new Tracker(url, sql); }
        public IFRPreparedStatement createJdbcPreparedStatement(String sql) { return new Tracker(url, sql); }
        public boolean isExcluded() { return false; }
    }

    /**
     * A statement's tracker (plain, prepared and callable): one "JDBC" transaction per execute with
     * the SQL, the binds by index and the batch texts; nothing while tracking is off or it is disabled.
     */
    public class Tracker implements IFRCallableStatement {
        public final String url;
        public final String sql;
        public final Map<Integer, Object> binds = Collections.synchronizedMap(new TreeMap<>());
        public final List<String> batch = new CopyOnWriteArrayList<>();
        public final List<Object> resultSets = new CopyOnWriteArrayList<>();
        public volatile boolean isClosed;
        private volatile boolean enabled = true;
        private volatile Txn txn;

        Tracker(String url, String sql) {
            this.url = url;
            this.sql = sql;
            trackers.add(this);
        }

        public void commonExecuteStart(String statement) {
            List<String> ran = new ArrayList<>();
            if (statement == null) { ran.addAll(batch); batch.clear(); }
            if (!enabled || !jdbcTracking) return;
            String text = statement != null ? statement : sql != null ? sql : String.join(";", ran);
            txn = (Txn) createTransaction(text, "JDBC", true);
            txn.setProperty("url", url);
            synchronized (binds) {
                if (!binds.isEmpty()) txn.setProperty("binds", new TreeMap<>(binds));
            }
            if (!ran.isEmpty()) txn.setProperty("batch", ran);
        }

        public void commonExecuteEnd() {
            Txn t = txn;
            txn = null;
            if (t != null) t.close();
        }

        public void setTrappedThrowable(Throwable throwable) {
            if (txn != null) txn.setTrappedThrowable(throwable);
        }

        public IFRResultSet createResultSet(Object resultSet) { return new Rows(txn); }
        public void registerResultSet(Object proxyResultSet) { resultSets.add(proxyResultSet); }
        public void deregisterResultSet(Object proxyResultSet) { resultSets.remove(proxyResultSet); }
        public void addBatchStatement(String statement) { batch.add(statement); }
        public void clearBatch() { batch.clear(); }
        public void close() { isClosed = true; }
        public void enable() { enabled = true; }
        public void disable() { enabled = false; }
        public boolean isEnabled() { return enabled; }
        public void setBindArgumentValue(int columnNumber, Object value) { binds.put(columnNumber, value); }
        public void setBindArgumentValue(int columnNumber, String value) { binds.put(columnNumber, value); }
    }

    /** A result set's tracker: counts the rows its cursor moves reach on the execute's transaction. */
    public class Rows implements IFRResultSet {
        private final Txn txn;
        private long position, seen;

        Rows(Txn txn) { this.txn = txn; }

        public boolean advanceCursorAndLog(long row) {
            position = row;
            return record();
        }

        public boolean advanceCursorAndLogIncrementRow(long rows) {
            position += rows;
            return record();
        }

        private boolean record() {
            seen = Math.max(seen, position);
            if (txn != null && jdbcTracking) txn.setProperty("rows", seen);
            return true;
        }

        public void close() {
            if (txn != null) txn.setProperty("resultSetClosed", true);
        }
    }
}
