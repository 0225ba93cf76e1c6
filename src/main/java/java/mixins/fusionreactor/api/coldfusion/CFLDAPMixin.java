/*
 * Matches ColdFusion's LdapTag and adds no state. $fr$ICFLDAPMixin lists the tag getters read
 * through it, covering action, attributes, DN, scope, server, sort, user name, port, referral and
 * TLS use.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;

/**
 * Mixin for <cfldap> tags to expose tag properties at Java level.
 *
 */
@ClassMatcher(value = "coldfusion/tagext/net/LdapTag", interfaceType = CFLDAPMixin.$fr$ICFLDAPMixin.class, systemKey =
        {"fr.mixin.coldfusion.cfldap"})
public class CFLDAPMixin {

    public static interface $fr$ICFLDAPMixin {

        String getAction();

        String getAttributes();

        String getDn();

        String getModifytype();

        String getName();

        String getRebind();

        String getReturnAsBinary();

        String getScope();

        String getServer();

        String getSort();

        String getUserName();

        int getPort();

        int getReferral();

        boolean getUseTLS();

    }

}
