/*
 * Sends to-do SMS notices for flow tasks in two steps. buildContexts turns a map of candidate user
 * IDs to names into one message per user who has a mobile number. notify then posts each message
 * to the gateway URL held by ProcessEngineContext. Sending is best-effort: each message gets its
 * own HTTP request, and failures are logged per recipient instead of thrown.
 */
package com.selvetec.wcp.engine.flow.util;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.ext.SmsNotifyContext;
import com.selvetec.wcp.service.management.UserService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程待办短信：为办理人生成短信，并以 HTTP POST（表单参数 mobile、content）发给短信网关。
 * 网关地址取 jdbc.properties 的 sms.gateway.url，未设置时不发送。
 */
public class SmsNotifyHelper {

    private static final Logger logger = LoggerFactory.getLogger(SmsNotifyHelper.class);

    /**
     * 为每位有手机号的办理人生成一条短信
     */
    public static List<SmsNotifyContext> buildContexts(Map<Long, String> candidateUsers, FlowRuntimeTask task, UserService userService, String businessUrl) {
        List<SmsNotifyContext> contexts = new ArrayList<>();
        FlowRuntimeExecution processInstance = task.getProcessInstance();
        // The message names the process instance when the task has one, otherwise the task itself.
        // businessUrl is appended directly after the closing text with no separator.
        String content = "您有一条名为“" + (processInstance == null ? task.getTaskName() : processInstance.getExecutionName())
                + "”的流程需要办理，请及时处理！" + businessUrl;
        for (Map.Entry<Long, String> candidateUser : candidateUsers.entrySet()) {
            // Each candidate is looked up individually. A user that is not found, or that has no
            // mobile number, gets no message, so the result can be shorter than the input map.
            User user = userService.getUserById(candidateUser.getKey());
            if (user == null || StringUtils.isBlank(user.getMobilePhone())) {
                continue;
            }
            SmsNotifyContext context = new SmsNotifyContext();
            context.setUserId(candidateUser.getKey());
            // The display name comes from the map value, not from the user record.
            context.setUserName(candidateUser.getValue());
            // Only the number is trimmed. The name and content are stored as given, and every
            // context shares the same content string.
            context.setMobile(user.getMobilePhone().trim());
            context.setContent(content);
            context.setBusinessUrl(businessUrl);
            contexts.add(context);
        }
        return contexts;
    }

    /**
     * 逐条发送；发送失败只记日志，不影响流程
     */
    public static void notify(List<SmsNotifyContext> contexts) {
        String gatewayUrl = ProcessEngineContext.getInstance().getSmsGatewayUrl();
        if (StringUtils.isBlank(gatewayUrl)) {
            // Skipped silently when there is nothing to send, so the warning appears only when
            // messages were actually dropped.
            if (!contexts.isEmpty()) {
                logger.warn("未设置短信网关地址（sms.gateway.url），短信未发送");
            }
            return;
        }
        for (SmsNotifyContext context : contexts) {
            // Each send has its own try, so one failed recipient does not stop delivery to the
            // rest.
            try {
                send(gatewayUrl, context);
            } catch (Exception ex) {
                logger.error("发送短信给" + context.getUserName() + "失败：" + ex.getMessage(), ex);
            }
        }
    }

    private static void send(String gatewayUrl, SmsNotifyContext context) throws Exception {
        // Both values are URL-encoded as UTF-8 for a form body. For example, content "a b&c"
        // becomes "a+b%26c", so an ampersand in the text cannot split the parameters.
        String body = "mobile=" + URLEncoder.encode(context.getMobile(), "UTF-8")
                + "&content=" + URLEncoder.encode(context.getContent(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(gatewayUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            // The 5-second connect and 10-second read limits keep a slow gateway from holding up
            // the caller for long on each message.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, raises an
            // exception that notify logs for this recipient.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("短信网关返回 " + status);
            }
        } finally {
            // disconnect runs even when writing or reading fails, so no connection is left open.
            connection.disconnect();
        }
    }
}
