/*
 * Exposes size and key lookup on Scala's immutable HashMap; the descriptor shows that get returns
 * a Scala Option, declared here as Object.
 */
package java.mixins.fusionreactor.api.play;

import java.mixins.fusionreactor.annotations.BridgedMixinAnnotation;

public interface FusionReactorHashMapMixin {
    public final static String MIXIN_CLASS_NAME = "scala/collection/immutable/HashMap";

    int size();

    @BridgedMixinAnnotation(desc = "(Ljava/lang/Object;)Lscala/Option;")
    Object get(Object key);
}
