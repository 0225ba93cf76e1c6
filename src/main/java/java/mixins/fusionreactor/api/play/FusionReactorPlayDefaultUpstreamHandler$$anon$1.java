/*
 * Exposes the primitive long id of the anonymous class inside Play's Netty upstream handler.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorPlayDefaultUpstreamHandler$$anon$1 {
    public final static String MIXIN_CLASS_NAME = "play/core/server/netty/PlayDefaultUpstreamHandler$$anon$1";

    long id();
}
