/*
 * Declares a bridged no-argument accessor for the class in MIXIN_CLASS_NAME, typed Object although
 * its descriptor returns ApplicationProvider.
 */
package java.mixins.fusionreactor.api;

import java.mixins.fusionreactor.IMixinConstants;
import java.mixins.fusionreactor.annotations.BridgedMixinAnnotation;

public interface FusionReactorNettyServerMixin extends IMixinConstants {

    String MIXIN_CLASS_NAME = "play/core/server/NettyServer";

    @BridgedMixinAnnotation(desc = "()Lplay/core/ApplicationProvider;")
    Object applicationProvider();
}
