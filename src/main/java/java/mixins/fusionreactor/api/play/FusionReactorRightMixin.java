/*
 * Exposes the value held by a Scala Right through its accessor b.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorRightMixin {
    public final static String MIXIN_CLASS_NAME = "scala/util/Right";

    Object b();
}
