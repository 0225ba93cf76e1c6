/*
 * Stand-in for ColdFusion's compiled user-defined function (ColdFusion is not served).
 */
package coldfusion.runtime;

public class UDFMethod {
}
