/*
 * Stand-in for ColdFusion's <cfftp> tag class (ColdFusion is not served): the attributes the mixin
 * reads, set through setters as the engine sets tag attributes.
 */
package coldfusion.tagext.net;

public class FtpTag {
    private String action;
    private String connection;
    private String directory;
    private String remotefile;
    private String localfile;
    private String actionParam;
    private String item;
    private String key;
    private String name;
    private String newName;
    private String server;
    private String systemType;
    private String transfermode;
    private String username;
    private int port;
    private boolean passive;
    private boolean failifexists;
    private long timeout;

    public void setAction(String action) { this.action = action; }
    public String getAction() { return action; }
    public void setConnection(String connection) { this.connection = connection; }
    public String getConnection() { return connection; }
    public void setDirectory(String directory) { this.directory = directory; }
    public String getDirectory() { return directory; }
    public void setRemotefile(String remotefile) { this.remotefile = remotefile; }
    public String getRemotefile() { return remotefile; }
    public void setLocalfile(String localfile) { this.localfile = localfile; }
    public String getLocalfile() { return localfile; }
    public void setActionParam(String actionParam) { this.actionParam = actionParam; }
    public String getActionParam() { return actionParam; }
    public void setItem(String item) { this.item = item; }
    public String getItem() { return item; }
    public void setKey(String key) { this.key = key; }
    public String getKey() { return key; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setNew(String newName) { this.newName = newName; }
    public String getNew() { return newName; }
    public void setServer(String server) { this.server = server; }
    public String getServer() { return server; }
    public void setSystemType(String systemType) { this.systemType = systemType; }
    public String getSystemType() { return systemType; }
    public void setTransfermode(String transfermode) { this.transfermode = transfermode; }
    public String getTransfermode() { return transfermode; }
    public void setUsername(String username) { this.username = username; }
    public String getUsername() { return username; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setPassive(boolean passive) { this.passive = passive; }
    public boolean getPassive() { return passive; }
    public void setFailifexists(boolean failifexists) { this.failifexists = failifexists; }
    public boolean isFailifexists() { return failifexists; }
    public void setTimeout(long timeout) { this.timeout = timeout; }
    public long getTimeout() { return timeout; }
}
