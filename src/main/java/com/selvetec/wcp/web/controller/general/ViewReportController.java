/*
 * Redirects a user to the preview page for a configured report. showReport loads the Report by id
 * and accepts only report type "0", whose file goes into a /ureport/preview redirect. Any other
 * type, or an unknown id, raises a UserFriendlyException with a message for the user.
 */
package com.selvetec.wcp.web.controller.general;

import com.selvetec.wcp.data.entity.config.Report;
import com.selvetec.wcp.service.config.ReportService;
import com.selvetec.wcp.web.common.UserFriendlyException;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresUser;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/general")
public class ViewReportController {
	@Autowired
    ReportService reportService;
	@RequestMapping("/showReport")
	@RequiresUser
	public ModelAndView showReport(Long reportId,String ids,HttpServletRequest request) throws UserFriendlyException {
		
		Report report = reportService.getReportById(reportId);

		if (report != null) {
			if(report.getReportType().equals("0")) {
				String reportFile=report.getReportFile();
				// With reportFile "a.ureport.xml" and ids "1,2" this yields
				// "/ureport/preview?_u=file:a.ureport.xml&_i=1&ids=1,2"; both values are appended
				// as given, without URL encoding.
				String path="/ureport/preview?_u=file:"+reportFile+"&_i=1&ids="+ids;
				ModelAndView mav = new ModelAndView("redirect:"+path);
				return mav;
			}
			else {
				throw new UserFriendlyException("暂不支持该报表类型");
			}
		}
		// Reached only when no report exists for reportId.
		throw new UserFriendlyException("当前报表不存在");

	}

}
