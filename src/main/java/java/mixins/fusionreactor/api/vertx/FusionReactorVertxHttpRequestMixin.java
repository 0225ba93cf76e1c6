/*
 * Exposes the method, absolute URI and query string of a Vert.x HttpServerRequest.
 */
package java.mixins.fusionreactor.api.vertx;

import java.net.URI;

public interface FusionReactorVertxHttpRequestMixin {
    public final static String MIXIN_CLASS_NAME = "org/vertx/java/core/http/HttpServerRequest";

    String method();

    URI absoluteURI();

    String query();
}
