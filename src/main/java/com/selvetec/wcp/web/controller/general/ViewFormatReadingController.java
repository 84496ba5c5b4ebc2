/*
 * Renders one record through a stored Velocity template into HTML. viewFormatReading loads the
 * FormatReading configuration by templateId and puts keyId into its data-source SQL. It runs that
 * SQL for a single row and runs a second query for the rows in sys_attach that match the
 * configuration's module and the key. It then builds the application's base URL.
 * getContentByHtmlTemplate merges the row, the attachments, the base URL and the date and number
 * tools into the template text. The resulting HTML goes to the "general/formatReading" view as
 * "content".
 */
package com.selvetec.wcp.web.controller.general;

import com.selvetec.wcp.data.entity.config.FormatReading;
import com.selvetec.wcp.service.config.FormatReadingService;
import com.selvetec.wcp.service.config.TableService;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;
import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.NumberTool;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/general")
public class ViewFormatReadingController {
	@Autowired
	private FormatReadingService readingService;
	@Autowired
    private TableService tableService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
	
	/**
	 * 格式化阅读
	 */
	@RequestMapping("/viewFormatReading")
	@ResponseBody
    public ModelAndView viewFormatReading(Long templateId,Long keyId,HttpServletRequest request) throws NoSuchMethodException, ScriptException {
        ModelAndView mav = new ModelAndView("general/formatReading");
        FormatReading reading=readingService.getFormatReadingById(templateId);
        // Every "$keyId" in the configured SQL becomes the key's decimal text; a missing keyId or
        // an unknown templateId ends in a NullPointerException here.
        String sql=reading.getDataSource().replace("$keyId", keyId.toString());
        String attachSql=" select * from sys_attach where module_id = "+reading.getModuleId()+" and key_id = "+keyId;
        String htmlTemplate=reading.getTemplateContent();
        String path = request.getContextPath();
        String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + path + "/";
    	// Spring's queryForMap needs exactly one row; zero rows or several rows throw, so the
    	// data-source SQL must select a single record.
    	Map<String,Object> dataMap=jdbcTemplate.queryForMap(sql);
    	List<Map<String, Object>> attachMap=jdbcTemplate.queryForList(attachSql);
    	String content=getContentByHtmlTemplate(dataMap,attachMap,htmlTemplate,basePath);
    	mav.addObject("content", content);
    	return mav;
   }
	
	private String getContentByHtmlTemplate(Map<String, Object> dataMap,List<Map<String, Object>> attachMap, String htmlTemplate,String basePath) {
      // A fresh engine with default settings is built and initialised on every call, so nothing is
      // shared between requests.
      VelocityEngine ve = new VelocityEngine();
      ve.init();
      VelocityContext context = new VelocityContext();
      // Forcing "content" and "source" to empty strings stops Velocity from printing the literal
      // reference text when these columns are null.
      if(dataMap.get("content")==null) {
    	  dataMap.put("content", "");
      }
      if(dataMap.get("source")==null) {
    	  dataMap.put("source", "");
      }
      context.put("dataMap", dataMap);
      context.put("attachMap", attachMap);
      context.put("basePath",basePath);
      context.put("dateTool", new DateTool());
      context.put("numberTool", new NumberTool());
      StringWriter sw = new StringWriter();
      // "mystring" is only the template name Velocity puts in log and error messages.
      ve.evaluate(context, sw, "mystring", htmlTemplate);
      return sw.toString();
    }
	
}
