/*
 * Adds a transaction field to ColdFusion's FusionContext, with a getter and setter exposed
 * alongside getPagePath through $fr$IFusionContextMixin. CallableUDFMethodMixin returns its
 * context in this interface type, so the transaction can be reached from there as well.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MixinMethod;

/**
 * Mixin to give access to the FusionReactor transaction ($fr$transaction) from ColdFusion.
 *
 */
@ClassMatcher(value = "coldfusion/filter/FusionContext", interfaceType = FusionContextMixin.$fr$IFusionContextMixin
        .class, systemKey =
        {"fr.mixin.coldfusion.fusioncontext"})
public class FusionContextMixin {

    // Null until $fr$setTransaction runs on that context; the setter overwrites any earlier value
    // without checks.
    @FieldMixin
    private ITransaction $fr$transaction;

    @MixinMethod
    public ITransaction $fr$getTransaction() {
        return $fr$transaction;
    }

    @MixinMethod
    public void $fr$setTransaction(ITransaction transaction) {
        $fr$transaction = transaction;
    }

    public static interface $fr$IFusionContextMixin {

        String getPagePath();

        ITransaction $fr$getTransaction();

        void $fr$setTransaction(ITransaction transaction);

    }

}
