/*
 * Stand-in for ColdFusion's <cfpop> tag class (ColdFusion is not served): the attributes the mixin
 * reads, set through setters as the engine sets tag attributes.
 */
package coldfusion.tagext.net;

public class PopTag {
    private String action;
    private String messagenumber;
    private String name;
    private String server;
    private String uid;
    private String username;
    private int port;
    private boolean useSSL;
    private boolean generateuniquefilenames;

    public void setAction(String action) { this.action = action; }
    public String getAction() { return action; }
    public void setMessagenumber(String messagenumber) { this.messagenumber = messagenumber; }
    public String getMessagenumber() { return messagenumber; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setServer(String server) { this.server = server; }
    public String getServer() { return server; }
    public void setUID(String uid) { this.uid = uid; }
    public String getUID() { return uid; }
    public void setUsername(String username) { this.username = username; }
    public String getUsername() { return username; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setUseSSL(boolean useSSL) { this.useSSL = useSSL; }
    public boolean isUseSSL() { return useSSL; }
    public void setGenerateuniquefilenames(boolean generateuniquefilenames) { this.generateuniquefilenames = generateuniquefilenames; }
    public boolean isGenerateuniquefilenames() { return generateuniquefilenames; }
}
