package app.util;

/**
 * A feedback e-mail: account to send it with, addresses, text and an optional attachment.
 */
public class FeedbackRequest {

    public String userName;
    public String password;
    public String fromAddress;
    public String toAddress;
    public String subject;
    public String content;
    /** File attached to the mail, or null for none. */
    public String attachmentPath;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    /** The SMTP server of the sending account: "smtp." and the domain of the user name. */
    public String getSmtpHost() {
        String name = userName == null ? "" : userName;
        return "smtp." + name.substring(name.indexOf('@') + 1);
    }
}
