/*
 * Stand-in for ColdFusion's asynchronous UDF call (ColdFusion is not served): the context and
 * method fields that the mixin reads.
 */
package coldfusion.runtime.async;

import coldfusion.filter.FusionContext;
import coldfusion.runtime.UDFMethod;

public class CallableUDFMethod {
    private final FusionContext fusContext;
    private final UDFMethod method;

    public CallableUDFMethod(FusionContext fusContext, UDFMethod method) {
        this.fusContext = fusContext;
        this.method = method;
    }
}
