package app.util;

import android.os.Handler;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a feedback e-mail over SMTP with SSL (port 465) and AUTH LOGIN, with the attachment as a
 * MIME part. Run it on a worker thread; the handler then gets message 1 when the server took
 * the mail, 0 when it failed.
 */
public class FeedbackSender implements Runnable {

    public static final int SMTP_SSL_PORT = 465;
    public static final int TIMEOUT_MS = 20000;

    public final FeedbackRequest request;
    public final Handler handler;

    public BufferedReader reader;
    public OutputStream out;

    public FeedbackSender(FeedbackRequest request, Handler handler) {
        this.request = request;
        this.handler = handler;
    }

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

    public void send() throws IOException {
        Socket socket = SSLSocketFactory.getDefault().createSocket();
        try {
            socket.connect(new InetSocketAddress(request.getSmtpHost(), SMTP_SSL_PORT), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
            expect(220);
            command("EHLO localhost", 250);
            command("AUTH LOGIN", 334);
            command(base64(request.getUserName()), 334);
            command(base64(request.getPassword()), 235);
            command("MAIL FROM:<" + request.getFromAddress() + ">", 250);
            command("RCPT TO:<" + request.getToAddress() + ">", 250);
            command("DATA", 354);
            write(buildMessage());
            command(".", 250);
            command("QUIT", 221);
        } finally {
            socket.close();
        }
    }

    /** The MIME message, dot-stuffed, without the final "." line. */
    public String buildMessage() throws IOException {
        String boundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();
        sb.append("From: <").append(request.getFromAddress()).append(">\r\n");
        sb.append("To: <").append(request.getToAddress()).append(">\r\n");
        sb.append("Subject: =?UTF-8?B?").append(base64(request.getSubject())).append("?=\r\n");
        sb.append("MIME-Version: 1.0\r\n");
        sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Type: text/plain; charset=UTF-8\r\n");
        sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
        sb.append(wrap(base64(request.getContent()))).append("\r\n");
        String path = request.getAttachmentPath();
        if (path != null && new File(path).isFile()) {
            File file = new File(path);
            byte[] data = FileUtils2.readBytes(path);
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n");
            sb.append("Content-Transfer-Encoding: base64\r\n");
            sb.append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n");
            sb.append(wrap(Base64.encodeToString(data, Base64.NO_WRAP))).append("\r\n");
        }
        sb.append("--").append(boundary).append("--\r\n");
        return sb.toString().replace("\r\n.", "\r\n..");
    }

    public static String base64(String text) {
        return Base64.encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Base64 text in lines of 76 characters. */
    public static String wrap(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += 76) {
            if (i > 0) {
                sb.append("\r\n");
            }
            sb.append(text, i, Math.min(text.length(), i + 76));
        }
        return sb.toString();
    }

    public void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void command(String line, int expectedCode) throws IOException {
        write(line + "\r\n");
        expect(expectedCode);
    }

    /** Reads a (possibly multi-line) reply and checks its code. */
    public void expect(int code) throws IOException {
        String line;
        do {
            line = reader.readLine();
            if (line == null) {
                throw new IOException("connection closed");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!line.startsWith(String.valueOf(code))) {
            throw new IOException("SMTP: " + line);
        }
    }
}
