/*
 * Stand-in for ColdFusion's compiled user-defined function (ColdFusion is not served).
 */
package coldfusion.runtime;

public class UDFMethod {
    private final String name;

    public UDFMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
