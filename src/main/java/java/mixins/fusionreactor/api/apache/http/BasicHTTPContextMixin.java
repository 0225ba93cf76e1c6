/*
 * Adds a transaction field to the Apache HTTP BasicHttpContext, with a setter and getter exposed
 * through the nested interface, so code holding a context can attach a transaction and later read
 * it back from the same context.
 */
package java.mixins.fusionreactor.api.apache.http;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MixinMethod;

/**
 * Mixin to store FR transaction for Apache Http connection
 *
 */
@ClassMatcher(value = {"org/apache/http/protocol/BasicHttpContext"},
        systemKey = {"fr.mixin.apache.http.basichttpcontext"},
        interfaceType = BasicHTTPContextMixin.$fr$IBasicHTTPContext.class)
public class BasicHTTPContextMixin {

    // Starts null, and the getter returns null until the setter has run on that context instance.
    @FieldMixin
    private ITransaction $fr$transaction;

    @MixinMethod
    public void $fr$setTransaction(ITransaction transaction) {
        $fr$transaction = transaction;
    }

    @MixinMethod
    public ITransaction $fr$getTransaction() {
        return $fr$transaction;
    }

    public static interface $fr$IBasicHTTPContext {
        ITransaction $fr$getTransaction();

        void $fr$setTransaction(ITransaction transaction);
    }

}
