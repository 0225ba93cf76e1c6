/*
 * Reads two comma-separated system properties once, in static initializers, into unmodifiable sets
 * and answers exclusion checks against them. The first set holds driver class names, matched
 * exactly or by a trailing-* prefix. The second holds dotted names converted to slash form and
 * matched as prefixes.
 */
package java.mixins.fusionreactor.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JDBCUtils {
	private static Set<String> CONNECTION_EXCLUDED_CLASSES = null;
	static {
		try {
			if (System.getProperty("fr.jdbcconnectionexcludeclasses") != null) {
				String[] list = System.getProperty("fr.jdbcconnectionexcludeclasses", "").split(",");
				Set<String> classes = new HashSet<>();
				classes.addAll(Arrays.asList(list));
				CONNECTION_EXCLUDED_CLASSES = Collections.unmodifiableSet(classes);
			}
		} catch (Exception e) {
			// Cannot access system properties, so we can't have any exclude classes configured
			System.err.println("FusionReactor JDBC Connection Class Exclusion error " + e.getMessage());
		}
	}

	public static boolean isDriverExcluded(String driverClassName) {
		// With the property unset the set stays null, so every driver is reported as not excluded.
		if (CONNECTION_EXCLUDED_CLASSES == null || driverClassName == null)
			return false;
		for (String str : CONNECTION_EXCLUDED_CLASSES) {
			// A trailing * turns an entry into a prefix, so "org.example.*" strips to
			// "org.example." and matches "org.example.Driver".
			if (str.endsWith("*") && driverClassName.startsWith(str.substring(0, str.length() - 1)))
				return true;
			if (driverClassName.equals(str))
				return true;
		}

		return false;
	}

	private static Set<String> EXCLUSIONS;

	static {
		String exclusions = System.getProperty("fr.jdbc.mixin.exclusions");
		if (exclusions == null) {
			EXCLUSIONS = Collections.emptySet();
		} else {
			String[] exclusionList = exclusions.split(",");
			Set<String> exclCollection = new HashSet<>();
			for (String exclusion : exclusionList) {
				// Dots become slashes so that "a.b.C" matches internal names such as
				// "a/b/C$Inner".
				String exclAsmClsName = exclusion.replaceAll("\\.", "/");
				exclCollection.add(exclAsmClsName);
			}
			EXCLUSIONS = Collections.unmodifiableSet(exclCollection);
		}
	}

	/**
	 * clsName must be non-null for startsWith to work, and with the property unset EXCLUSIONS is
	 * empty, so this returns false.
	 */
	public static boolean isExcluded(String clsName) {
		for (String exclusion : EXCLUSIONS) {
			if (clsName.startsWith(exclusion))
				return true;
		}

		return false;
	}
}
