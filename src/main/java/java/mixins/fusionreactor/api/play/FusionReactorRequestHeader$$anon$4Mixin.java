/*
 * Exposes the id and tags of Play's anonymous RequestHeader class; the descriptor shows that tags
 * returns a Scala immutable Map, declared here as Object.
 */
package java.mixins.fusionreactor.api.play;

import java.mixins.fusionreactor.annotations.BridgedMixinAnnotation;

public interface FusionReactorRequestHeader$$anon$4Mixin {
    public final static String MIXIN_CLASS_NAME = "play/api/mvc/RequestHeader$$anon$4";

    long id();

    @BridgedMixinAnnotation(desc = "()Lscala/collection/immutable/Map;")
    Object tags();
}
