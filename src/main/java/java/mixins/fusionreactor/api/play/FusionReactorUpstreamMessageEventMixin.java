/*
 * Exposes the message carried by a Netty UpstreamMessageEvent, typed as Object.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorUpstreamMessageEventMixin {
    public final static String MIXIN_CLASS_NAME = "org/jboss/netty/channel/UpstreamMessageEvent";

    Object getMessage();
}
