/*
 * Adds a saved copy of the query string to ColdFusion's HttpTag. Both setQueryString overloads
 * refresh it and release clears it. Field getters for getAsBinary, result and timeout sit
 * alongside it, and $fr$ICFHTTPMixin combines all of these with the tag's own getters.
 */
package java.mixins.fusionreactor.api.coldfusion;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldGetter;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.mixins.fusionreactor.api.MixinUtils;

/**
 * Mixin for <cfhttp> to capture query string and, if possible, result value.
 *
 */
@ClassMatcher(value = "coldfusion/tagext/net/HttpTag", interfaceType = CFHTTPMixin.$fr$ICFHTTPMixin.class, systemKey =
        {"fr.mixin.coldfusion.cfhttp"})
public abstract class CFHTTPMixin {

    //QueryText for HTTP request
    @FieldMixin private String $fr$queryString = null;

    // getAsBinary names a field here, not a method, and its value is read as a String.
    @FieldGetter("getAsBinary")
    public abstract String $fr$getAsBinary();
    @FieldGetter("result")
    public abstract String $fr$getResult();
    @FieldGetter("timeout")
    public abstract int $fr$getTimeout();

    // Clears the saved query text before $fr$release, so a reused tag does not carry an earlier
    // request's query.
    @MethodReplacer
    public void release() {
        $fr$queryString = null;
        $fr$release();
    }

    public void $fr$release() {
    }

    @MethodReplacer
    protected void setQueryString(String name, String value) {
        // Delegate first, so getQueryString reads the buffer after this parameter was applied.
        $fr$setQueryString(name, value);
        try {
            // String.valueOf turns a null buffer into the text "null", so a successful refresh
            // never stores Java null. If the read fails, the previous value stays.
            $fr$queryString = String.valueOf(getQueryString());
        } catch (Throwable t) {
            MixinUtils.debugLogError("setQueryString failed", t);
      }
    }

    @MethodReplacer
    protected void setQueryString(String name, String value, boolean flag) {
        // Same steps as the two-argument overload, with the flag passed through unchanged.
        $fr$setQueryString(name, value, flag);
        try {
            $fr$queryString = String.valueOf(getQueryString());
        } catch (Throwable t) {
            MixinUtils.debugLogError("setQueryString failed", t);
        }
    }

    @MixinMethod
    public String $fr$getQueryString() {
        return $fr$queryString;
    }

    protected StringBuffer getQueryString(){
        return null;
    }

    protected void $fr$setQueryString(String name, String value) {
    }

    protected void $fr$setQueryString(String name, String value, boolean flag) {
    }

    public static interface $fr$ICFHTTPMixin {

        String getUrl();
        String getMethod();

        String getCharset();

        String getCompression();

        String getProxyserver();

        String getUseragent();

        String getUsername();

        int getPort();

        int getProxyport();

        int $fr$getTimeout();

        boolean getRedirect();

        boolean getResolveurl();

        boolean getThrowonerror();

        String $fr$getQueryString();
        String $fr$getResult();
        String $fr$getAsBinary();
    }

}
