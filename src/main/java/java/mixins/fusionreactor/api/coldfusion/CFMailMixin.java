/*
 * Matches ColdFusion's MailTag with no fields or methods of its own. $fr$ICFMailMixin names
 * getters for the server, sender, recipients including cc and bcc, subject, type, priority,
 * charset, user name and port.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;

/**
 * Mixin for <cfmail> tags, exposes the properties of this tag at a Java level.
 *
 */
@ClassMatcher(value = "coldfusion/tagext/net/MailTag", interfaceType = CFMailMixin.$fr$ICFMailMixin.class, systemKey =
        {"fr.mixin.coldfusion.cfmail"})
public class CFMailMixin {

    public static interface $fr$ICFMailMixin {

        String getServer();

        String getFrom();

        String getTo();

        String getSubject();

        String getType();

        String getMailerid();

        String getPriority();

        String getUsername();

        String getCc();

        String getBcc();

        String getCharset();

        int getPort();

    }

}
