package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;

/**
 * The e-mail notice of a step whose node asks for one (messageWay.isEmail) reaches the dealer
 * through MailServerUtils and the SMTP server of the system settings, here GreenMail. MailServerUtils
 * reads the settings once, when it is first used, so they are set before the first mail is sent.
 */
public class FlowNoticeMailTest extends FlowTestBase {

    private GreenMail smtp;

    @After
    public void stopSmtp() {
        if (smtp != null) {
            smtp.stop();
        }
    }

    @Test
    public void dealerGetsTheNoticeMail() throws Exception {
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        smtp.setUser("wcp@localhost", "wcp", "secret");
        SystemConfig config = SystemConfig.getInstance();
        config.setEmailSMTPServer("127.0.0.1");
        config.setEmailSMTPServerPort(String.valueOf(smtp.getSmtp().getPort()));
        config.setEmailSendAddress("wcp@localhost");
        config.setEmailUserName("wcp");
        config.setEmailPassword("secret");

        FlowRuntimeExecution instance = start(saveFlow("\"messageWay\":{\"isEmail\":\"1\"}"));
        assertTrue(complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "请审批", amount(1500), "userTaskBig", second)
                .getBoolean("success"));

        // to the dealer, copied to the sender
        assertTrue(smtp.waitForIncomingEmail(10000, 2));
        MimeMessage mail = Arrays.stream(smtp.getReceivedMessages())
                .filter(m -> second.getEmail().equals(GreenMailUtil.getAddressList(getTo(m)))).findFirst().get();
        assertEquals("您有一条名为“" + instance.getExecutionName() + "”的流程需要办理，请及时处理！", mail.getSubject());
        String taskId = waiting(secondCookies, instance).getString("taskId");
        String html = (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
        assertTrue(html.contains("taskId=" + taskId));
        assertEquals("wcp@localhost", GreenMailUtil.getAddressList(mail.getFrom()));
    }

    private static javax.mail.Address[] getTo(MimeMessage m) {
        try {
            return m.getRecipients(Message.RecipientType.TO);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
