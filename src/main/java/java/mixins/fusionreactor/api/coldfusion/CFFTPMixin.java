/*
 * Matches ColdFusion's FtpTag and adds no members of its own. The interface lists tag getters,
 * such as action, server, port, passive mode and timeout, that are reached through it.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;

/**
 * Mixin for <cfftp> tags. This simply exposes the properties of this tag at a Java level.
 *
 */
@ClassMatcher(value = "coldfusion/tagext/net/FtpTag", interfaceType = CFFTPMixin.$fr$ICFFPTMixin.class, systemKey =
        {"fr.mixin.coldfusion.cfftp"})
public class CFFTPMixin {

    public static interface $fr$ICFFPTMixin {

        String getAction();

        String getConnection();

        String getDirectory();

        String getRemotefile();

        String getLocalfile();

        String getActionParam();

        String getItem();

        String getKey();

        String getName();

        String getNew();

        String getServer();

        String getSystemType();

        String getTransfermode();

        String getUsername();

        int getPort();

        boolean getPassive();

        boolean isFailifexists();

        long getTimeout();

    }

}
