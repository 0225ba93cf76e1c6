/*
 * Exposes ColdFusion's IMapTag through $fr$ICFIMAPMixin. Three values come from tag fields via
 * @FieldGetter under $fr$ names, and the rest of the interface uses the tag's own getters.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;

/**
 * Mixin for <cfimap> tags, exposes properties of this tag.
 *
 */
@ClassMatcher(value = "coldfusion/tagext/net/IMapTag", interfaceType = CFIMAPMixin.$fr$ICFIMAPMixin.class, systemKey =
        {"fr.mixin.coldfusion.cfimap"})
public abstract class CFIMAPMixin {

    // The field is conName while the accessor says ConnectionName; these abstract methods get
    // their values from the named fields.
    @FieldGetter("conName")
    public abstract String $fr$getConnectionName();

    @FieldGetter("stopOnError")
    public abstract boolean $fr$getStopOnError();

    @FieldGetter("recurse")
    public abstract boolean $fr$getRecurse();

    public static interface $fr$ICFIMAPMixin {

        String $fr$getConnectionName();

        String getAction();

        String getFolder();

        String getMessagenumber();

        String getName();

        String getNewFolder();

        int getPort();

        String getServer();

        String getUID();

        String getUsername();

        boolean $fr$getStopOnError();

        boolean $fr$getRecurse();

        boolean isGenerateuniquefilenames();

        boolean isUseSSL();

    }

}
