/*
 * Exposes the value held by a Scala Some through its accessor x.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorSomeMixin {
    public final static String MIXIN_CLASS_NAME = "scala/Some";

    Object x();
}
