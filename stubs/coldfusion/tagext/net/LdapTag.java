/*
 * Stand-in for ColdFusion's <cfldap> tag class (ColdFusion is not served): the attributes the mixin
 * reads, set through setters as the engine sets tag attributes.
 */
package coldfusion.tagext.net;

public class LdapTag {
    private String action;
    private String attributes;
    private String dn;
    private String modifytype;
    private String name;
    private String rebind;
    private String returnAsBinary;
    private String scope;
    private String server;
    private String sort;
    private String userName;
    private int port;
    private int referral;
    private boolean useTLS;

    public void setAction(String action) { this.action = action; }
    public String getAction() { return action; }
    public void setAttributes(String attributes) { this.attributes = attributes; }
    public String getAttributes() { return attributes; }
    public void setDn(String dn) { this.dn = dn; }
    public String getDn() { return dn; }
    public void setModifytype(String modifytype) { this.modifytype = modifytype; }
    public String getModifytype() { return modifytype; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setRebind(String rebind) { this.rebind = rebind; }
    public String getRebind() { return rebind; }
    public void setReturnAsBinary(String returnAsBinary) { this.returnAsBinary = returnAsBinary; }
    public String getReturnAsBinary() { return returnAsBinary; }
    public void setScope(String scope) { this.scope = scope; }
    public String getScope() { return scope; }
    public void setServer(String server) { this.server = server; }
    public String getServer() { return server; }
    public void setSort(String sort) { this.sort = sort; }
    public String getSort() { return sort; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserName() { return userName; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setReferral(int referral) { this.referral = referral; }
    public int getReferral() { return referral; }
    public void setUseTLS(boolean useTLS) { this.useTLS = useTLS; }
    public boolean getUseTLS() { return useTLS; }
}
