/*
 * Checks that ColdFusion tag classes and runtime objects, once woven, expose their state through
 * mixin interfaces. Each test builds a real object, sets attributes through its ordinary setters,
 * then casts it to the mixin interface and checks that the accessor returns what was set. The
 * casts go through Object so they compile whatever the class declares. They succeed at run time
 * only if weaving added the interface.
 */
package coldfusion.tagext.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.api.coldfusion.CFFTPMixin;
import java.mixins.fusionreactor.api.coldfusion.CFHTTPMixin;
import java.mixins.fusionreactor.api.coldfusion.CFIMAPMixin;
import java.mixins.fusionreactor.api.coldfusion.CFLDAPMixin;
import java.mixins.fusionreactor.api.coldfusion.CFMailMixin;
import java.mixins.fusionreactor.api.coldfusion.CFPOPMixin;
import java.mixins.fusionreactor.api.coldfusion.CallableUDFMethodMixin;
import java.mixins.fusionreactor.api.coldfusion.FusionContextMixin;

import org.junit.Test;

import agent.Host;
import coldfusion.filter.FusionContext;
import coldfusion.runtime.UDFMethod;
import coldfusion.runtime.async.CallableUDFMethod;

/** Each ColdFusion tag, its attributes set, answers through its mixin interface. */
public class ColdFusionTest {

    @Test
    public void tagsAnswerThroughTheirMixins() {
        FtpTag ftp = new FtpTag();
        ftp.setAction("getFile");
        ftp.setServer("ftp.local");
        ftp.setPort(21);
        ftp.setPassive(true);
        ftp.setTimeout(30L);
        CFFTPMixin.$fr$ICFFPTMixin ftpMixin = (CFFTPMixin.$fr$ICFFPTMixin) (Object) ftp;
        // Joins the five accessor results into one string so that a single assertion checks them
        // all. Port 21 and timeout 30L come back in the form they were set.
        assertEquals("getFile ftp.local 21 true 30", ftpMixin.getAction() + " " + ftpMixin.getServer() + " "
                + ftpMixin.getPort() + " " + ftpMixin.getPassive() + " " + ftpMixin.getTimeout());

        IMapTag imap = new IMapTag();
        imap.setConnection("inbox");
        imap.setStopOnError(true);
        imap.setRecurse(true);
        imap.setFolder("INBOX");
        CFIMAPMixin.$fr$ICFIMAPMixin imapMixin = (CFIMAPMixin.$fr$ICFIMAPMixin) (Object) imap;
        // The IMAP connection attribute is read through $fr$getConnectionName, an accessor whose
        // name differs from its setter's.
        assertEquals("inbox", imapMixin.$fr$getConnectionName());
        assertTrue(imapMixin.$fr$getStopOnError() && imapMixin.$fr$getRecurse());
        assertEquals("INBOX", imapMixin.getFolder());

        LdapTag ldap = new LdapTag();
        ldap.setDn("cn=a");
        ldap.setPort(389);
        assertEquals("cn=a", ((CFLDAPMixin.$fr$ICFLDAPMixin) (Object) ldap).getDn());
        assertEquals(389, ((CFLDAPMixin.$fr$ICFLDAPMixin) (Object) ldap).getPort());

        MailTag mail = new MailTag();
        mail.setTo("a@b.c");
        assertEquals("a@b.c", ((CFMailMixin.$fr$ICFMailMixin) (Object) mail).getTo());

        PopTag pop = new PopTag();
        pop.setUseSSL(true);
        assertTrue(((CFPOPMixin.$fr$ICFPOPMixin) (Object) pop).isUseSSL());
    }

    @Test
    public void httpTagCapturesItsQueryStringUntilReleased() {
        HttpTag http = new HttpTag();
        http.setUrl("http://127.0.0.1/x");
        http.setResult("res");
        http.setGetAsBinary("auto");
        http.setTimeout(5);
        CFHTTPMixin.$fr$ICFHTTPMixin mixin = (CFHTTPMixin.$fr$ICFHTTPMixin) (Object) http;
        assertNull(mixin.$fr$getQueryString());
        // Two parameters are added, the second through the three-argument overload. The expected
        // "q=a+b&n=1" shows the space in the first value encoded as a plus and the two pairs
        // joined with an ampersand in call order.
        http.setQueryString("q", "a b");
        http.setQueryString("n", "1", false);
        assertEquals("q=a+b&n=1", mixin.$fr$getQueryString());
        assertEquals("res auto 5 http://127.0.0.1/x", mixin.$fr$getResult() + " " + mixin.$fr$getAsBinary() + " "
                + mixin.$fr$getTimeout() + " " + mixin.getUrl());
        // After release the captured query string is expected to be null again, the same as before
        // any parameter was set.
        http.release();
        assertNull(mixin.$fr$getQueryString());
    }

    @Test
    public void fusionContextKeepsItsTransactionAndCallableUdfGivesContextAndMethod() {
        FusionContext context = new FusionContext("/app/index.cfm");
        ITransaction txn = Host.INSTANCE.createSyntheticTransaction("CF", "page", 0, 1);
        ((FusionContextMixin.$fr$IFusionContextMixin) (Object) context).$fr$setTransaction(txn);
        UDFMethod method = new UDFMethod();
        CallableUDFMethodMixin.$fr$ICallableUDFMethodMixin callable =
                (CallableUDFMethodMixin.$fr$ICallableUDFMethodMixin) (Object) new CallableUDFMethod(context, method);
        assertSame(txn, callable.$fr$getFusionContext().$fr$getTransaction());
        assertEquals("/app/index.cfm", callable.$fr$getFusionContext().getPagePath());
        assertSame(method, callable.$fr$getUDFMethod());
    }
}
