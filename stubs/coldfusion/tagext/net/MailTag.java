/*
 * Stand-in for ColdFusion's <cfmail> tag class (ColdFusion is not served): the attributes the mixin
 * reads, set through setters as the engine sets tag attributes.
 */
package coldfusion.tagext.net;

public class MailTag {
    private String server;
    private String from;
    private String to;
    private String subject;
    private String type;
    private String mailerid;
    private String priority;
    private String username;
    private String cc;
    private String bcc;
    private String charset;
    private int port;

    public void setServer(String server) { this.server = server; }
    public String getServer() { return server; }
    public void setFrom(String from) { this.from = from; }
    public String getFrom() { return from; }
    public void setTo(String to) { this.to = to; }
    public String getTo() { return to; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getSubject() { return subject; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setMailerid(String mailerid) { this.mailerid = mailerid; }
    public String getMailerid() { return mailerid; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getPriority() { return priority; }
    public void setUsername(String username) { this.username = username; }
    public String getUsername() { return username; }
    public void setCc(String cc) { this.cc = cc; }
    public String getCc() { return cc; }
    public void setBcc(String bcc) { this.bcc = bcc; }
    public String getBcc() { return bcc; }
    public void setCharset(String charset) { this.charset = charset; }
    public String getCharset() { return charset; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
}
