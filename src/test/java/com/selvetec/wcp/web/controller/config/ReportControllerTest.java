/*
 * Tests report configuration as the admin. A UReport XML file is uploaded with a hand-built
 * multipart body, saved as a report and opened through /general/showReport, which redirects to the
 * UReport preview. The preview is then rendered by a UReportServlet started on its own Spring
 * context over src/main/webapp, and its output must hold the cell text of the uploaded file. Each
 * test gets fresh report and file names from System.nanoTime, and the cleanup removes the report
 * row and the file under WEB-INF/ureportfiles.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.File;

import javax.servlet.http.Cookie;

import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.alibaba.fastjson.JSONObject;
import com.bstek.ureport.console.UReportServlet;
import com.selvetec.wcp.ContextTestBase;

/** A report whose file is uploaded on its page is shown by UReport through /general/showReport. */
public class ReportControllerTest extends ContextTestBase {

    /**
     * A one-cell A4 report; its cell value is the text the rendered preview is searched for.
     */
    private static final String REPORT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ureport>"
            + "<cell expand=\"None\" name=\"A1\" col=\"1\" row=\"1\"><simple-value><![CDATA[报表演示]]></simple-value>"
            + "<cell-style font-size=\"10\" align=\"center\" valign=\"middle\"></cell-style></cell>"
            + "<row row-number=\"1\" height=\"18\"/><column col-number=\"1\" width=\"80\"/>"
            + "<paper type=\"A4\" orientation=\"portrait\" paging-mode=\"fitpage\"></paper></ureport>";

    /**
     * Session cookies from loginAdmin, sent with every request.
     */
    private Cookie[] c;
    private String name;
    private String fileName;

    @Before
    public void logIn() throws Exception {
        // Jetty starts Shiro's filter with the servlet context (web.xml, targetFilterLifecycle); the
        // upload reaches the servlet context through the session that filter wraps.
        ((AbstractShiroFilter) wac.getBean("shiroFilter")).setServletContext(wac.getServletContext());
        c = loginAdmin();
        // Fresh names for each test keep runs apart; cleanUp deletes these same names.
        name = "报表" + System.nanoTime();
        fileName = "r" + System.nanoTime() + ".ureport.xml";
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_report where report_name = ?", name);
        // Removes the uploaded file from the folder the upload wrote it to.
        new File(wac.getServletContext().getRealPath("WEB-INF/ureportfiles"), fileName).delete();
    }

    private JSONObject upload() throws Exception {
        return upload(fileName);
    }

    /**
     * Uploads the report XML under the given file name and returns the parsed JSON answer.
     */
    private JSONObject upload(String fileName) throws Exception {
        // Boundary b frames a single part, the file field, whose filename comes back as the stored
        // file name.
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/xml\r\n\r\n" + REPORT + "\r\n--b--\r\n";
        String answer = perform(c, post("/config/report/uploadFile")
                .header("X-Requested-With", "XMLHttpRequest").contentType("multipart/form-data; boundary=b").content(body.getBytes("UTF-8")));
        return JSONObject.parseObject(answer);
    }

    @Test
    public void anUploadedReportIsShownByTheReportEngine() throws Exception {
        mvc.perform(get("/config/report").cookie(c)).andExpect(view().name("config/report/reportList"));
        // The first upload is accepted under its own name.
        assertEquals(fileName, upload().getJSONObject("result").getString("fileName"));
        // a file of the same name is not written again
        assertEquals("repeat", upload().getJSONObject("result").getString("fileName"));

        // The report points at the uploaded file by name, and the answer's result carries the new
        // report id.
        String saved = postJsonText(c, "/config/report/saveReport",
                "{\"reportName\":\"" + name + "\",\"reportType\":\"0\",\"reportFile\":\"" + fileName + "\",\"sortNum\":1}");
        String reportId = JSONObject.parseObject(saved).getJSONObject("result").getString("reportId");
        // the file is taken: another report may not use it
        assertEquals("false", postFormText(c, "/config/report/countReportFile", "reportFile", fileName));

        // the report list of a module's operation
        long operationId = System.nanoTime();
        // A bare operation row is enough for the report list page; the finally removes it even if
        // the view check fails.
        jdbcTemplate.update("insert into cnf_operation (operation_id) values (?)", operationId);
        try {
            mvc.perform(get("/config/report/showReportIndex").cookie(c).param("operationId", String.valueOf(operationId)).param("moduleId", "5"))
                    .andExpect(view().name("config/report/showReport"));
        } finally {
            jdbcTemplate.update("delete from cnf_operation where operation_id = ?", operationId);
        }

        // The expected redirect holds the file as _u with the file: prefix, then _i=1, with the
        // ids parameter passed through.
        String preview = "/ureport/preview?_u=file:" + fileName + "&_i=1&ids=7";
        mvc.perform(get("/general/showReport").cookie(c).param("reportId", reportId).param("ids", "7")).andExpect(redirectedUrl(preview));

        // the report engine as web.xml joins it: its servlet on the beans of ureport-console-context.xml
        MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        XmlWebApplicationContext ureport = new XmlWebApplicationContext();
        // Its parent is the parent of the test's web context, so the report engine's beans can use
        // the beans defined there.
        ureport.setParent(wac.getParent());
        ureport.setServletContext(servletContext);
        ureport.setConfigLocation("classpath:ureport-console-context.xml");
        ureport.refresh();
        try {
            // Registered as the root context of the mock servlet context before init, so the
            // servlet starts on the report engine's beans.
            servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, ureport);
            UReportServlet servlet = new UReportServlet();
            servlet.init(new MockServletConfig(servletContext));
            MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/ureport/preview");
            request.setParameter("_u", "file:" + fileName);
            request.setParameter("_i", "1");
            request.setParameter("ids", "7");
            MockHttpServletResponse response = new MockHttpServletResponse();
            // Served directly rather than through MockMvc, with the same parameters that the
            // redirect carries.
            servlet.service(request, response);
            String html = response.getContentAsString();
            assertTrue(html, html.contains("报表演示"));
        } finally {
            // Closing in finally releases the report context even when the assertion fails.
            ureport.close();
        }
    }

    @Test
    public void aNameWithinAnExistingFilesNameIsNoRepeat() throws Exception {
        // The longer name contains the test's file name, and it is uploaded first.
        String longer = "a" + fileName;
        try {
            assertEquals(longer, upload(longer).getJSONObject("result").getString("fileName"));
            // The shorter name is still not a repeat, so the check compares whole names, not
            // whether one name contains another.
            assertEquals(fileName, upload().getJSONObject("result").getString("fileName"));
        } finally {
            // cleanUp knows only fileName, so the longer file is removed here.
            new File(wac.getServletContext().getRealPath("WEB-INF/ureportfiles"), longer).delete();
        }
    }
}
