/*
 * Exposes the first and second elements of a Scala Tuple2.
 */
package java.mixins.fusionreactor.api.play;

public interface FusionReactorTuple2Mixin {
    public final static String MIXIN_CLASS_NAME = "scala/Tuple2";

    Object _1();

    Object _2();
}
