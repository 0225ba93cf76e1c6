/*
 * Exposes the body, address and reply address of a Vert.x BaseMessage; T gives the type of the
 * body.
 */
package java.mixins.fusionreactor.api.vertx;

public interface FusionReactorVertxBaseMessageMixin<T> {
    public final static String MIXIN_CLASS_NAME = "org/vertx/java/core/eventbus/impl/BaseMessage";

    T body();

    String address();

    String replyAddress();
}
