package java.mixins.fusionreactor;

/**
 * Constants shared by the mixins and the agent that weaves them.
 */
public interface IMixinConstants {
    /**
     * Prefix of mixin context members: the $fr$ interfaces, fields and delegates, and the name a
     * replaced original method is given in its class.
     */
    String MIXIN_CONTEXT_PREFIX = "$fr$";
}
