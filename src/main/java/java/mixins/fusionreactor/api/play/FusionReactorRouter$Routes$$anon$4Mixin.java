/*
 * Reads the handler$1 field of Play's anonymous Routes class through a getter; the annotation
 * gives the field name and its HandlerDef type.
 */
package java.mixins.fusionreactor.api.play;

import java.mixins.fusionreactor.annotations.GetterMixinAnnotation;

public interface FusionReactorRouter$Routes$$anon$4Mixin {
    public final static String MIXIN_CLASS_NAME = "play/core/Router$Routes$$anon$4";
    /**
     * A second anonymous class name for the same accessor.
     */
    public final static String ALT_MIXIN_CLASS_NAME = "play/core/Router$Routes$$anon$1";

    @GetterMixinAnnotation(fieldName = "handler$1", returnType = "Lplay/core/Router$HandlerDef;")
    Object getHandler$1();
}
