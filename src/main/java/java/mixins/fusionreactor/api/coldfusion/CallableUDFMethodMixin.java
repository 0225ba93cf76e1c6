/*
 * Reads two fields of ColdFusion's CallableUDFMethod, fusContext and method, through
 * $fr$ICallableUDFMethodMixin. The context comes back typed as the FusionContext mixin interface,
 * which gives access to its page path and transaction, while the UDF method comes back as a plain
 * Object.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

@ClassMatcher(value ="coldfusion/runtime/async/CallableUDFMethod", interfaceType = CallableUDFMethodMixin.$fr$ICallableUDFMethodMixin.class, systemKey =
        {"fr.mixin.coldfusion.callableudfmethod"})
public class CallableUDFMethodMixin {

    @FieldGetter(value = "fusContext", fieldType = "coldfusion/filter/FusionContext")
    FusionContextMixin.$fr$IFusionContextMixin $fr$getFusionContext(){
        return null;
    }

    @FieldGetter(value = "method", fieldType = "coldfusion/runtime/UDFMethod")
    Object $fr$getUDFMethod(){
        return null;
    }

    public static interface $fr$ICallableUDFMethodMixin {

        FusionContextMixin.$fr$IFusionContextMixin $fr$getFusionContext();

        Object $fr$getUDFMethod();

    }
}
