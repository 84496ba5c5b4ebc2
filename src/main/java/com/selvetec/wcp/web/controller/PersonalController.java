/*
 * Builds the personal page for a remembered or authenticated Shiro user. It takes the user from
 * the session, loads the department tree for that user's department, and lists the flow
 * definitions with flow_state 1 in creation order. Flows that require a permission are kept only
 * when the subject holds it.
 */
package com.selvetec.wcp.web.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.management.DeptService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * PersonalController
 *
 */
@Controller
@RequestMapping("/personal")
public class PersonalController {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(IndexController.class);

    @Autowired
    private DeptService deptService;
	
	@Autowired
    private FlowDefinitionService flowDefinitionService;

    /**
     * 主页
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping({"", "index"})
    @RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("personal/index");
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // Relies on the session attribute "user" holding a User, because its dept id is read on
        // the next line.
        User user = (User)session.getAttribute("user");
        List<Dept> deptTree = deptService.getDeptTree(user.getDeptId());
		
		QueryWrapper<FlowDefinition> queryWrapper = new QueryWrapper<FlowDefinition>();
        // Only definitions with flow_state 1 are fetched, oldest create_time first; the filtered
        // list keeps that order.
        queryWrapper.eq("flow_state",1);
		queryWrapper.orderByAsc("create_time");
		List<FlowDefinition> flowDefinitionList = flowDefinitionService.list(queryWrapper);
		// 根据用户权限筛选
		List<FlowDefinition> deList=new ArrayList<FlowDefinition>();
		for(FlowDefinition flowDefinition : flowDefinitionList) {
			// A null or false enablePermission means the flow is open to everyone.
			if(flowDefinition.getEnablePermission()==null || flowDefinition.getEnablePermission()==false){// 默认情况要有权限
				deList.add(flowDefinition);
			}
			else {
				String permissionName=flowDefinition.getPermissionName();
				// Unlike the main page's menu rule, a flow that requires a permission but names
				// none (null or "") is dropped rather than shown.
				if(permissionName!=null && !"".equals(permissionName)) {
					if(currentUser.isPermitted(permissionName)) {
						deList.add(flowDefinition);
					}
				}
			}
		}
        mav.addObject("user", user);
        mav.addObject("roles", session.getAttribute("roles"));
		
        mav.addObject("deptTree",deptTree);
        mav.addObject("deList",deList);

        return mav;
    }
}
