/*
 * Sends plain-text mail over authenticated SMTP, with or without one file attached. Each public
 * sendMail starts a thread that calls the matching private method with fixed sender and server
 * settings and a password read from shared preferences. The private methods set the SMTP
 * properties, build a mixed multipart message and hand it to Transport.send. Exceptions are
 * printed on that thread and never reach the caller.
 */
package utils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * @Description: 邮件发送工具类
 * @Package utils
 */

public class EmailUtil {

    public EmailUtil() {

    }

    /**
     * @param toMail  接收者邮箱地址
     * @param subject 邮件标题
     * @param body    邮件内容
     */
    public void sendMail(final String toMail, final String subject, final String body) {
        // Sending runs on a new thread because Android forbids network work on the main thread.
        // Errors are only printed, so the caller never learns the result. The sender's password
        // is not kept in the code: it is read from the setting "MailPassword".
        new Thread(new Runnable() {
            @Override
            public void run() {
                EmailUtil emailUtil = new EmailUtil();
                try {
                    emailUtil.sendMail(toMail, "sender@mail.example", "smtp.163.com", "sender@mail.example", SPStaticUtils.getString("MailPassword"), subject, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Nothing is sent when the named file does not exist. The check is made on the new thread,
     * just before sending.
     */
    public void sendMail(final String toMail, final String subject, final String body, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EmailUtil emailUtil = new EmailUtil();
                try {
                    LogUtils.e(fileName);

                    if (FileUtils.isFileExists(fileName)) {
                        LogUtils.e("发送");
                        emailUtil.sendMail(toMail, "sender@mail.example", "smtp.163.com", "sender@mail.example", SPStaticUtils.getString("MailPassword"), subject, body, fileName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * @param toMail     接收者邮箱地址
     * @param fromMail   发送者邮箱地址
     * @param smtpServer 邮箱服务器地址
     * @param username   发送者用户名
     * @param password   发送者密码
     * @param subject    邮件标题
     * @param body       邮件内容
     * @throws Exception
     */
    private void sendMail(String toMail, String fromMail, String smtpServer,
                          String username, String password, String subject,
                          String body) throws Exception {
        // System.getProperties() returns the JVM-wide properties object, so these SMTP settings
        // are written into it and stay there for the rest of the process.
        Properties props = System.getProperties(); // 获得系统属性
        props.put("mail.smtp.host", smtpServer); // 设置SMTP主机
        props.put("mail.smtp.port", 25); // 端口号
        props.put("mail.smtp.auth", "true"); // 设置是否需要密码验证
        // With STARTTLS required, the send fails rather than going out unencrypted when the server
        // does not offer it.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        // The server's TLS certificate must match the host name given above.
        props.put("mail.smtp.ssl.checkserveridentity", "true");

        // 把包含邮件服务器主机名/密码等信息的Properties对象，传递给Session对象，并产生一个新的Session对象。
        Session session = Session.getDefaultInstance(props, new MyAuthenticator(
                username, password)); // 发送邮件验证时需要提供的用户名和密码
        // getDefaultInstance returns the process-wide default session. Once that session exists,
        // later calls get the same one, so its settings and credentials come from the first call.
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(fromMail));
        // 将接收者地址添加到邮件标头
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(toMail));
        message.setSubject(subject); // 添加邮件主题

        // 添加邮件内容
        MimeMultipart mixMultipart = new MimeMultipart("mixed");

        // A single text part inside a mixed multipart.
        MimeBodyPart contentBodyPart = new MimeBodyPart();
        contentBodyPart.setText(body);
        mixMultipart.addBodyPart(contentBodyPart);
        message.setContent(mixMultipart);

        // saveChanges fills in the headers derived from the content before the message is sent.
        message.saveChanges();
        Transport.send(message);
    }

    //发送带附件
    private void sendMail(String toMail, String fromMail, String smtpServer,
                          String username, String password, String subject,
                          String body, String fileName) throws Exception {
        // The same property setup as the text-only variant, with the same effect on the JVM-wide
        // properties.
        Properties props = System.getProperties(); // 获得系统属性
        props.put("mail.smtp.host", smtpServer); // 设置SMTP主机
        props.put("mail.smtp.port", 25); // 端口号
        props.put("mail.smtp.auth", "true"); // 设置是否需要密码验证
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");

        // 把包含邮件服务器主机名/密码等信息的Properties对象，传递给Session对象，并产生一个新的Session对象。
        Session session = Session.getDefaultInstance(props, new MyAuthenticator(
                username, password)); // 发送邮件验证时需要提供的用户名和密码
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(fromMail));
        // 将接收者地址添加到邮件标头
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(toMail));
        message.setSubject(subject); // 添加邮件主题

        MimeMultipart multipart = new MimeMultipart("mixed");
        MimeBodyPart attachmentBodyPart = new MimeBodyPart();
        // 添加附件
        FileDataSource fds = new FileDataSource(fileName);
        attachmentBodyPart.setDataHandler(new DataHandler(fds));
        // fds.getName() is the last part of the path. encodeWord turns a non-ASCII name into an
        // encoded word so that it fits in a mail header.
        attachmentBodyPart.setFileName(MimeUtility.encodeWord(fds.getName()));
        // 添加邮件内容
        MimeBodyPart contentBodyPart = new MimeBodyPart();
        contentBodyPart.setText(body);

        // The attachment is added before the text, so it becomes the first body part.
        multipart.addBodyPart(attachmentBodyPart);
        multipart.addBodyPart(contentBodyPart);
        message.setContent(multipart);

        message.saveChanges();
        Transport.send(message);

    }

    /**
     * @Description:发件人登录验证，继承Authenticator
     */
    class MyAuthenticator extends Authenticator {
        private String strUser;
        private String strPwd;

        public MyAuthenticator(String user, String password) {
            this.strUser = user;
            this.strPwd = password;
        }

        /**
         * JavaMail calls this when the server asks for a login, and it returns the stored user
         * name and password unchanged.
         */
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(strUser, strPwd);
        }
    }
}
