/*
 * Wraps two methods of the Lucee class named in the class matcher so that JDBC tracking is paused
 * while a query-of-queries table is added or a query is executed, and resumed afterwards. Each
 * wrapper gets the system utilities from Management. If none are available it calls straight
 * through to its $fr$ counterpart. Otherwise it switches tracking off only when it was on, and
 * switches it back on in a finally block. The mappings rename the proxy classes to the Lucee
 * PageContext, Query and SQL types and to the JDBC Connection.
 */
package java.mixins.fusionreactor.api.lucee.qoq;

import java.management.fusionreactor.ISystemUtils;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.util.ArrayList;

@ClassMatcher(value = "lucee/runtime/db/HSQLDBHandler", interfaceType = HSQLDBHandler.Unneeded.class, systemKey = "fr.lucee.HSQLDBHandler.enabled")
public class HSQLDBHandler {

	/**
	 * The wrapper for addTable. Its result is whatever $fr$addTable does; this method only
	 * brackets that call with the tracking switch.
	 */
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/lucee/qoq/HSQLDBHandler$Proxy$1", newName = "lucee/runtime/PageContext"),
								@Mapping(oldName = "java/mixins/fusionreactor/api/lucee/qoq/HSQLDBHandler$Proxy$2", newName = "lucee/runtime/type/Query"),
								@Mapping(oldName = "java/mixins/fusionreactor/api/lucee/qoq/HSQLDBHandler$Proxy$Connection", newName = "java/sql/Connection") })
	private static void addTable(final Proxy$Connection original, final Proxy$1 pageContext, final String name, final Proxy$2 query, final boolean flag, final ArrayList<String> list) {
		final ISystemUtils su = Management.getSystemUtils();
		
		// Without system utilities there is no tracking state to pause, so the call goes through
		// unchanged.
		if (su == null) {
			$fr$addTable(original, pageContext, name, query, flag, list);
			return;
		}

		// JDBC tracking is switched off while the query-of-query tables are built
		final boolean trackingWasOn = su.isJdbcTrackingOn();
		// The earlier state is kept so that finally restores only what this call changed. If
		// tracking was already off, it stays off afterwards.
		if (trackingWasOn) {
			su.disabledJdbcTracking();
		}

		try {
			$fr$addTable(original, pageContext, name, query, flag, list);
		} finally {
			if (trackingWasOn)
				su.enableJdbcTracking();
		}

		return;
	}

	private static void $fr$addTable(final Proxy$Connection original, final Proxy$1 pageContext, final String name, final Proxy$2 query, final boolean flag, final ArrayList<String> list) {}


	/**
	 * The wrapper for execute follows the same steps as addTable. The value of $fr$execute is
	 * returned from inside the try, so the finally block still runs before the caller receives the
	 * query.
	 */
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/lucee/qoq/HSQLDBHandler$Proxy$1", newName = "lucee/runtime/PageContext"),
								 @Mapping(oldName = "java/mixins/fusionreactor/api/lucee/qoq/HSQLDBHandler$Proxy$2", newName = "lucee/runtime/type/Query"),
								 @Mapping(oldName = "java/mixins/fusionreactor/api/lucee/qoq/HSQLDBHandler$Proxy$3", newName = "lucee/runtime/db/SQL") })
	public Proxy$2 execute(final Proxy$1 pageContext, final Proxy$3 sql, final int option1, final int option2, final int option3) {
		final ISystemUtils su = Management.getSystemUtils();
		
		if (su == null) {
			return $fr$execute(pageContext, sql, option1, option2, option3);
		}

		final boolean trackingWasOn = su.isJdbcTrackingOn();
		if (trackingWasOn) {
			su.disabledJdbcTracking();
		}

		try {
			return $fr$execute(pageContext, sql, option1, option2, option3);
		} finally {
			if (trackingWasOn)
				su.enableJdbcTracking();
		}
	}

	public Proxy$2 $fr$execute(final Proxy$1 pageContext, final Proxy$3 sql, final int option1, final int option2, final int option3) {
		return null;
	}

	public interface Unneeded {
	}

	private static class Proxy$1 {
	}

	private static class Proxy$2 {
	}

	private static class Proxy$3 {
	}

	private static class Proxy$Connection {
	}
}
