/*
 * Declares callbacks to add one Logger and to reset loggers against a String-keyed map.
 */
package java.management.fusionreactor;

import java.util.Map;
import java.util.logging.Logger;

public interface ICatalinaClassLoaderLogManager {
    void addLogger(Logger logger);
    void resetLoggers(Logger logger, Map<String, Logger> allLoggers);
}
