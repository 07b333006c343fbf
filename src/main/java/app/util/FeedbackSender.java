/*
 * Builds and sends one mail from a FeedbackRequest. run() wraps send(), turns any exception into a
 * failure flag and reports the outcome to the handler as an empty message. send() takes the SMTP
 * host from the request's user name and logs in with the request's user name and password. It puts
 * the text into a multipart body, plus the attachment when the path names an existing file.
 */
package app.util;

import android.os.Handler;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a feedback e-mail over SMTP with SSL (port 465), with the attachment as a MIME part. Run
 * it on a worker thread; the handler then gets message 1 when the server took the mail, 0 when it
 * failed.
 */
public class FeedbackSender implements Runnable {

    public final FeedbackRequest request;
    public final Handler handler;

    public FeedbackSender(FeedbackRequest request, Handler handler) {
        this.request = request;
        this.handler = handler;
    }

    /**
     * Any exception from building or sending the mail counts as failure; with no handler the
     * outcome is dropped, apart from the printed stack trace.
     */
    @Override
    public void run() {
        boolean sent;
        try {
            send();
            sent = true;
        } catch (Exception e) {
            e.printStackTrace();
            sent = false;
        }
        if (handler != null) {
            handler.sendEmptyMessage(sent ? 1 : 0);
        }
    }

    public void send() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", request.getSmtpHost());
        props.put("mail.smtp.port", "465");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.ssl.enable", "true");
        // The session asks the authenticator for credentials because mail.smtp.auth is true, and
        // it reads them from the request at that moment.
        Session session = Session.getInstance(props, new javax.mail.Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(request.getUserName(), request.getPassword());
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(request.getFromAddress()));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(request.getToAddress()));
        // The subject and the text are both encoded as UTF-8, so non-ASCII feedback arrives
        // intact.
        message.setSubject(request.getSubject(), "UTF-8");
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(request.getContent(), "UTF-8");
        parts.addBodyPart(text);
        String path = request.getAttachmentPath();
        // A null, missing or non-file attachment path is skipped silently instead of failing the
        // send.
        if (path != null && new File(path).isFile()) {
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(path);
            parts.addBodyPart(attachment);
        }
        message.setContent(parts);
        Transport.send(message);
    }
}
