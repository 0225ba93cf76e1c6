/*
 * Stand-in for ColdFusion's <cfhttp> tag class (ColdFusion is not served): the attributes the mixin
 * reads, set through setters as the engine sets tag attributes.
 */
package coldfusion.tagext.net;

/**
 * Only records attributes and builds a query string: it sends no HTTP request and sets no result
 * variable, unlike ColdFusion's cfhttp tag class, which performs the request when the page runs
 * the tag.
 */
public class HttpTag {
    private String url;
    private String method;
    private String charset;
    private String compression;
    private String proxyserver;
    private String useragent;
    private String username;
    private int port;
    private int proxyport;
    private boolean redirect;
    private boolean resolveurl;
    private boolean throwonerror;

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
    public void setMethod(String method) { this.method = method; }
    public String getMethod() { return method; }
    public void setCharset(String charset) { this.charset = charset; }
    public String getCharset() { return charset; }
    public void setCompression(String compression) { this.compression = compression; }
    public String getCompression() { return compression; }
    public void setProxyserver(String proxyserver) { this.proxyserver = proxyserver; }
    public String getProxyserver() { return proxyserver; }
    public void setUseragent(String useragent) { this.useragent = useragent; }
    public String getUseragent() { return useragent; }
    public void setUsername(String username) { this.username = username; }
    public String getUsername() { return username; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setProxyport(int proxyport) { this.proxyport = proxyport; }
    public int getProxyport() { return proxyport; }
    public void setRedirect(boolean redirect) { this.redirect = redirect; }
    public boolean getRedirect() { return redirect; }
    public void setResolveurl(boolean resolveurl) { this.resolveurl = resolveurl; }
    public boolean getResolveurl() { return resolveurl; }
    public void setThrowonerror(boolean throwonerror) { this.throwonerror = throwonerror; }
    public boolean getThrowonerror() { return throwonerror; }

    // Attributes that the engine keeps in fields without getters.
    private String getAsBinary;
    private String result;
    private int timeout;
    private StringBuffer queryString = new StringBuffer();

    public void setGetAsBinary(String getAsBinary) { this.getAsBinary = getAsBinary; }
    public void setResult(String result) { this.result = result; }
    public void setTimeout(int timeout) { this.timeout = timeout; }

    /** Adds a URL parameter, as a cfhttpparam of type url does; the value is URL-encoded. */
    protected void setQueryString(String name, String value) {
        setQueryString(name, value, true);
    }

    protected void setQueryString(String name, String value, boolean encoded) {
        if (queryString.length() > 0) queryString.append('&');
        try {
            queryString.append(name).append('=').append(encoded ? java.net.URLEncoder.encode(value, "UTF-8") : value);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected StringBuffer getQueryString() {
        return queryString;
    }

    /** The engine releases a tag before it is pooled for the next use. */
    public void release() {
        queryString = new StringBuffer();
    }
}
