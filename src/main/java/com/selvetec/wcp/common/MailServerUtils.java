/*
 * Sends email over SMTP using server settings that the static initializer reads once from
 * SystemConfig. sendMail keeps only recipients that match a basic address pattern and copies the
 * sender on every message. It builds a multipart body with the text and an optional file
 * attachment, then connects with the configured user and password and sends. Errors are logged
 * rather than thrown, so callers cannot tell whether a mail went out.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailServerUtils {

    static String HOST;

    static String FROM;

    static String USER;

    static String PWD;

    static Properties props ;

    static Pattern pattern = Pattern.compile("^[0-9A-Za-z]+[\\w.-]*@([0-9A-Za-z-]+\\.)+[0-9A-Za-z]+$");

    private static final Logger logger = LoggerFactory.getLogger(MailServerUtils.class);

    static {
        // If SystemConfig throws LicenseException, the server fields stay null and props stays
        // empty; later sends then fail, and the failure is only logged.
        props = new Properties();
        SystemConfig systemConfig = null;
        try {
            systemConfig = SystemConfig.getInstance();;
            HOST = systemConfig.getEmailSMTPServer();
            FROM = systemConfig.getEmailSendAddress();
            USER = systemConfig.getEmailUserName();
            PWD = systemConfig.getEmailPassword();
            props.put("mail.smtp.host",HOST);
            // The port falls back to 25 when the configured value is blank.
            props.put("mail.smtp.port", StringUtils.defaultIfBlank(systemConfig.getEmailSMTPServerPort(), "25"));
            props.put("mail.smtp.auth", "true");
        } catch (LicenseException e) {
            logger.error(e.getMessage(),e);
        }
    }


    public static void sendMail(String subject, String context, List<String> toList, String affix, String affixName) {
        sendMail(subject, context, toList, affix, affixName,false);
    }

    public static void sendMail(String subject, String context, List<String> toList, String affix, String affixName, Boolean isHtml) {
        Session session = Session.getDefaultInstance(props);
        session.setDebug(false);

        MimeMessage message = new MimeMessage(session);
        try {
            message.setFrom(new InternetAddress(FROM));
            // Invalid addresses are dropped silently; if none remain, the message still goes to
            // the sender through the CC below.
            List<String> collects = toList.stream().filter(s -> {
                Matcher matcher = pattern.matcher(s);
                return matcher.matches();
            }).collect(Collectors.toList());
            InternetAddress[] addresses = new InternetAddress[collects.size()];
            for (int i = 0; i < collects.size(); i++) {
                addresses[i] = new InternetAddress(collects.get(i));
            }
            message.addRecipients(Message.RecipientType.TO,addresses);
            message.addRecipients(MimeMessage.RecipientType.CC,
                    InternetAddress.parse(FROM));
            message.setSubject(subject);
            // 创建多部件
            MimeMultipart multipart = new MimeMultipart();
            // 创建第一部件
            BodyPart contentPart = new MimeBodyPart();
            // The shorter overload passes false, so its mail is sent as plain text.
            if(isHtml){
                contentPart.setContent(context, "text/html; charset=utf-8");
            }else{
                contentPart.setText(context);
            }
            multipart.addBodyPart(contentPart);
            // A non-blank affix is read as a file path, while affixName is only the file name
            // shown to the recipient, encoded so that non-ASCII names survive.
            if (StringUtils.isNoneBlank(affix)) {
                // 创建第二部件
                BodyPart affixBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(affix);
                affixBodyPart.setDataHandler(new DataHandler(source));
                // MimeUtility.encodeText可以避免文件名乱码
                affixBodyPart.setFileName(MimeUtility.encodeText(affixName));
                multipart.addBodyPart(affixBodyPart);
            }
            message.setContent(multipart);
            message.saveChanges();
            Transport transport = session.getTransport("smtp");
            try {
                // smtp验证，就是你用来发邮件的邮箱用户名和密码
                transport.connect(HOST, USER, PWD);
                // 发送
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // Closing in finally releases the connection even when connecting or sending
                // fails.
                transport.close();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

}
