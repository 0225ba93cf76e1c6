/*
 * Declares a query plus enable and disable switches for JDBC tracking.
 */
package java.management.fusionreactor;

public interface ISystemUtils
{
    boolean isJdbcTrackingOn();
    void enableJdbcTracking();
    void disabledJdbcTracking();
}
