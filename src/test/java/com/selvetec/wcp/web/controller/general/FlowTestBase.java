/*
 * Shared setup and helpers for the flow controller tests. Before each test it loads the
 * administrator, saves a second user with a unique name and e-mail in the administrator's
 * department, logs both in and saves a fresh module; every flow and instance made here belongs to
 * that module. saveFlow builds the designer's JSON for start, draft, gateway, two approval steps
 * and end, and saveDefinition posts it. start runs the engine directly with the administrator
 * bound as the Shiro subject, then waiting, complete and amount drive the tasks through the
 * controllers with each user's cookies. Every request goes through perform, which marks it as
 * Ajax.
 */
package com.selvetec.wcp.web.controller.general;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.RuntimeService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.UserService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Two users in turn on a flow designed and saved through /config/flowDefinition/saveFlow: the
 * administrator drafts (拟稿), and by the amount on the form the draft goes to a second user (领导审批,
 * amount &gt; 1000) or back to the administrator (部门审批).
 */
public abstract class FlowTestBase extends ContextTestBase {

    @Autowired
    protected UserService userService;
    @Autowired
    protected ModuleService moduleService;
    @Autowired
    protected RuntimeService runtimeService;

    /**
     * Loaded by login name in twoUsers; drafts and deals with userTaskSmall.
     */
    protected User admin;
    /**
     * A new user saved in each test by twoUsers; the dealer of userTaskBig.
     */
    protected User second;
    protected Cookie[] adminCookies;
    protected Cookie[] secondCookies;
    /**
     * Filled in by saveModule in twoUsers; saveDefinition and start both use it.
     */
    protected Long moduleId;

    @Before
    public void twoUsers() throws Exception {
        admin = userService.getUserByName("admin");
        second = new User();
        // nanoTime keeps the login name unique across tests that share the database, and the
        // e-mail below is built from it, so each second user has its own address.
        second.setUserName("flow" + System.nanoTime());
        second.setPassword("e14fcd72fc01736928c70c08a0328de5"); // md5 of 123456
        second.setTrueName("审批人乙");
        second.setDeptId(admin.getDeptId());
        second.setDeptName(admin.getDeptName());
        second.setEnableLogin((byte) 1);
        second.setEmail(second.getUserName() + "@example.com");
        userService.save(second);
        adminCookies = loginAdmin();
        // Logs in with the plain password whose hash is stored above.
        secondCookies = login(second.getUserName(), "123456");
        Module module = new Module();
        module.setModuleName("流程测试");
        // The permission name is made unique the same way as the login name.
        module.setPermissionName("FLOWTEST" + System.nanoTime());
        moduleService.saveModule(module);
        moduleId = module.getModuleId();
    }

    /**
     * Builds one userTask node JSON whose dealUsers names the dealer by id and true name. A
     * non-empty content is appended unescaped as further members of the node's content object, so
     * it must be valid JSON member text. For example "\"allowSkip\":\"1\"" gives content
     * {dealUsers:{…},allowSkip:"1"}.
     */
    protected String userTask(String id, String text, User dealer, String content) {
        return "{\"id\":\"" + id + "\",\"type\":\"userTask\",\"text\":\"" + text + "\",\"content\":{\"dealUsers\":{\"dealIdFromOrganization\":\""
                + dealer.getUserId() + "\",\"dealNameFromOrganization\":\"" + dealer.getTrueName() + "\"}" + (content.isEmpty() ? "" : "," + content) + "}}";
    }

    /** Designs and saves the flow as the designer page does; the second user's step has more content (notices, readers). */
    protected Long saveFlow(String secondStepContent) throws Exception {
        String nodes = "{\"id\":\"start1\",\"type\":\"start\",\"text\":\"开始\"},"
                + userTask("userTask1", "拟稿", admin, "") + ",{\"id\":\"exclusiveGateway1\",\"type\":\"exclusiveGateway\",\"text\":\"金额\"},"
                + userTask("userTaskBig", "领导审批", second, secondStepContent) + "," + userTask("userTaskSmall", "部门审批", admin, "")
                + ",{\"id\":\"end1\",\"type\":\"end\",\"text\":\"结束\"}";
        // line3 and line4 carry the gateway formulas over the form variable amount: 1500 takes
        // line3 to userTaskBig, while 1000 or less takes line4 to userTaskSmall; both steps then
        // lead to end1.
        String lines = "{\"id\":\"line1\",\"nodestart\":\"start1\",\"nodeend\":\"userTask1\"},"
                + "{\"id\":\"line2\",\"nodestart\":\"userTask1\",\"nodeend\":\"exclusiveGateway1\"},"
                + "{\"id\":\"line3\",\"nodestart\":\"exclusiveGateway1\",\"nodeend\":\"userTaskBig\",\"content\":{\"formula\":\"amount > 1000\"}},"
                + "{\"id\":\"line4\",\"nodestart\":\"exclusiveGateway1\",\"nodeend\":\"userTaskSmall\",\"content\":{\"formula\":\"amount <= 1000\"}},"
                + "{\"id\":\"line5\",\"nodestart\":\"userTaskBig\",\"nodeend\":\"end1\"},{\"id\":\"line6\",\"nodestart\":\"userTaskSmall\",\"nodeend\":\"end1\"}";
        return saveDefinition(nodes, lines);
    }

    protected Long saveDefinition(String nodes, String lines) throws Exception {
        JSONObject flow = new JSONObject();
        // The name is made unique with nanoTime, and definitionJson is sent as a string holding
        // the JSON, not as a nested object.
        flow.put("flowName", "报销" + System.nanoTime());
        flow.put("moduleId", moduleId.toString());
        flow.put("flowState", 1);
        flow.put("definitionJson", "{\"nodes\":[" + nodes + "],\"lines\":[" + lines + "]}");
        // The new definition's id is read from result.flowId of the answer.
        return postJson(adminCookies, "/config/flowDefinition/saveFlow", flow).getJSONObject("result").getLong("flowId");
    }

    /** Starts an instance drafted by the administrator, as the form page does when it is first saved. */
    protected FlowRuntimeExecution start(Long flowId) {
        // Passes -1 as tableId and a newly generated keyId, so each instance gets its own record
        // key.
        return start(flowId, -1L, IdGenerater.getId());
    }

    protected FlowRuntimeExecution start(Long flowId, Long tableId, Long keyId) {
        // The engine is called outside any HTTP request, so a subject built from the context's
        // securityManager, with the administrator as the session's "user", is bound to this thread
        // for the call. The finally block unbinds it, so later code on the same thread does not
        // see it.
        Subject subject = new Subject.Builder(wac.getBean("securityManager", SecurityManager.class)).buildSubject();
        subject.getSession().setAttribute("user", admin);
        ThreadContext.bind(subject);
        try {
            // Started as the administrator, with a link to the form page for this keyId and no
            // start variables.
            return runtimeService.startProcessInstanceById(flowId, moduleId, tableId, keyId, admin.getUserId(), admin.getTrueName(),
                    "general/editFormData?keyId=" + keyId, new HashMap<>());
        } finally {
            ThreadContext.unbindSubject();
        }
    }

    @Override
    protected String perform(Cookie[] c, MockHttpServletRequestBuilder request) throws Exception {
        // as the pages call: an error comes back as an AjaxResponse, not the error page
        return super.perform(c, request.header("X-Requested-With", "XMLHttpRequest"));
    }

    /**
     * Posts form parameters and returns the "rows" array of the JSON answer, which is where the
     * list endpoints put their data.
     */
    protected JSONArray rows(Cookie[] c, String url, String... params) throws Exception {
        return postForm(c, url, params).getJSONArray("rows");
    }

    /** The task of this instance in the user's to-do list (/flow/getWaitList), or null. */
    protected JSONObject waiting(Cookie[] c, FlowRuntimeExecution instance) throws Exception {
        // The processInstanceId is compared as text because the list returns it as a string.
        return rows(c, "/flow/getWaitList").stream().map(o -> (JSONObject) o)
                .filter(t -> instance.getProcessInstanceId().toString().equals(t.getString("processInstanceId"))).findFirst().orElse(null);
    }

    /** Completes the task as the page does: comment, form values, and the next step with its dealer. */
    protected JSONObject complete(Cookie[] c, String taskId, String comment, Map<String, Object> form, String nextStep, User dealer) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("comment", comment);
        body.put("transientVariables", form);
        // When nextStep is null the body carries only the comment and the form values, with no
        // nextTasks.
        if (nextStep != null) {
            Map<String, String> users = new HashMap<>();
            users.put("userIds", dealer.getUserId().toString());
            users.put("userNames", dealer.getTrueName());
            // nextTasks maps the chosen step id to a single dealer's userIds and userNames
            // strings.
            body.put("nextTasks", java.util.Collections.singletonMap(nextStep, users));
        }
        return postJson(c, "/flow/complateTask?taskId=" + taskId, body);
    }

    /**
     * Form values go as strings; amount(1500) gives {amount:"1500"}, the variable the gateway
     * formulas read.
     */
    protected Map<String, Object> amount(int amount) {
        Map<String, Object> form = new HashMap<>();
        form.put("amount", String.valueOf(amount));
        return form;
    }
}
