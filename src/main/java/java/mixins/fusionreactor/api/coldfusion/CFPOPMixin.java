package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;

/**
 * Mixin for <cfpop> tags.This simply exposes the properties of those tags at Java level.
 *
 */
@ClassMatcher(value = "coldfusion/tagext/net/PopTag", interfaceType = CFPOPMixin.$fr$ICFPOPMixin.class, systemKey =
        {"fr.mixin.coldfusion.cfpop"})
public class CFPOPMixin {

    // Every method relies on a PopTag method of the same name and signature.
    public static interface $fr$ICFPOPMixin {

        String getAction();

        String getMessagenumber();

        String getName();

        String getServer();

        String getUID();

        String getUsername();

        int getPort();

        boolean isUseSSL();

        boolean isGenerateuniquefilenames();

    }

}
