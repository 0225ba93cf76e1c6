/*
 * Declares the accessors read from Netty's DefaultHttpRequest, named in slash form by
 * MIXIN_CLASS_NAME: the request method and URI.
 */
package java.mixins.fusionreactor.api.play;

import java.mixins.fusionreactor.annotations.BridgedMixinAnnotation;

public interface FusionReactorDefaultHttpRequestMixin {
    public final static String MIXIN_CLASS_NAME = "org/jboss/netty/handler/codec/http/DefaultHttpRequest";

    /**
     * The descriptor gives the real HttpMethod return type, which is declared here as Object.
     */
    @BridgedMixinAnnotation(desc = "()Lorg/jboss/netty/handler/codec/http/HttpMethod;")
    Object getMethod();

    String getUri();
}
