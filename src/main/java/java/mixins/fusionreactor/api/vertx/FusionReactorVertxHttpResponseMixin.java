/*
 * Exposes the status code and status message of a Vert.x HttpServerResponse.
 */
package java.mixins.fusionreactor.api.vertx;

public interface FusionReactorVertxHttpResponseMixin {
    public final static String MIXIN_CLASS_NAME = "org/vertx/java/core/http/HttpServerResponse";

    int getStatusCode();

    String getStatusMessage();
}
