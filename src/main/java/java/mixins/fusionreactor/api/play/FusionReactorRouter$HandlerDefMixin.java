/*
 * Exposes the controller and method names of a Play Router.HandlerDef.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorRouter$HandlerDefMixin {
    public final static String MIXIN_CLASS_NAME = "play/core/Router$HandlerDef";

    String controller();

    String method();
}
