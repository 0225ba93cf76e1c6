/*
 * Exposes the id of a Play Http.Context, boxed as a Long.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorHttp$ContextMixin {
    public final static String MIXIN_CLASS_NAME = "play/mvc/Http$Context";

    Long id();

}
