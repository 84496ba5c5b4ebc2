/*
 * Manages per-record customisation of a workflow's user-task steps, stored as FlowCustom rows
 * keyed by key_id and user_task_id. The enable_skip column divides them: rows with 0 are the
 * active steps, and saveFlowCustom sets it to 1 to take steps out. getFlowCustomList returns the
 * active steps. On the first call for a record it creates them from the deployed process
 * definition; on later calls it refreshes skip, role-range and multi-select values in memory.
 * getFlowStepList returns the removed steps plus the named user tasks, so the step picker can
 * offer them again.
 */
package com.selvetec.wcp.web.controller.general;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.FlowCustom;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.FlowCustomService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 流程定制
 *
 */
@Controller
@RequestMapping("/flowCustom")
public class FlowCustomController {
	@Autowired
	private FlowCustomService flowCustomService;

	@Autowired
	private ModuleService moduleService;

	private final static Logger logger = LoggerFactory.getLogger(FlowCustomController.class);

	/**
	 * Renders the customisation page and forwards the ids it needs for its later AJAX calls.
	 */
	@RequestMapping({ "", "index" })
	public ModelAndView index(Long flowDefinitionId, Long taskId, Long keyId, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("general/flow/flowCustom");
		mav.addObject("flowDefinitionId", flowDefinitionId);
		mav.addObject("keyId", keyId);
		mav.addObject("taskId", taskId);
		return mav;
	}

	/**
	 * Renders the step picker; userTaskIds carries the tasks already chosen on the calling page.
	 */
	@RequestMapping(value = "/selectFlowStep", produces = "application/json; charset=utf-8", method = RequestMethod.GET)
	public ModelAndView selectFlowStep(Long flowDefinitionId, Long keyId,String userTaskIds, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("general/flow/selectFlowStep");
		mav.addObject("flowDefinitionId", flowDefinitionId);
		mav.addObject("keyId", keyId);
		mav.addObject("userTaskIds", userTaskIds);
		return mav;
	}

	@RequestMapping(value = "/getFlowStepList", produces = "application/json; charset=utf-8", method = RequestMethod.GET)
	@ResponseBody
	@RequiresUser
	public Object getFlowStepList(Long flowDefinitionId, Long keyId, String userTaskIds) {
		// MyBatis-Plus joins the two groups as (key_id = keyId AND enable_skip = 1) OR (key_id =
		// keyId AND user_task_id IN list). A step is returned if it was removed or is named in
		// userTaskIds, ordered by sort_num.
		List<String> userTaskIdList = Arrays.asList(userTaskIds.split(","));
		QueryWrapper<FlowCustom> query = new QueryWrapper<FlowCustom>();
		query.eq("key_id", keyId)
		.eq("enable_skip", 1)
		.or()
		.eq("key_id", keyId)
		.in("user_task_id", userTaskIdList)
		.orderByAsc("sort_num");
		List<FlowCustom> flowCustomList = flowCustomService.list(query);
		
		return flowCustomList;
	}

	@RequestMapping(value = "/getFlowCustomList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public Object getFlowCustomList(Long flowDefinitionId,Long taskId, Long keyId, @RequestParam Map<String, Object> variables)
			throws LicenseException {
		
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		// Used as the creator of rows built in the first-time branch.
		User user = (User) session.getAttribute("user");
		// 查询流程定义
		com.selvetec.wcp.engine.flow.model.Process process = ProcessEngineContext.getInstance().getDeploymentManager()
				.findDeployedProcessDefinitionById(flowDefinitionId);
		List<UserTask> userTaskList = new ArrayList<>();
		// The module supplies the main table id stored on newly created rows.
		Module module=moduleService.getByIdModule(process.getModuleId());
		// 查询流程配置数据
		QueryWrapper<FlowCustom> query = new QueryWrapper<FlowCustom>();
		// Only active steps are loaded; removed ones (enable_skip = 1) are left out and also block
		// re-initialisation only if no active row is left.
		query.eq("key_id", keyId).eq("enable_skip", 0).orderByAsc("sort_num");
		List<FlowCustom> flowCustomList = flowCustomService.list(query);
		// 如果没有配置数据
		if (flowCustomList.size() == 0) {
			// First call for this record: steps come from the process definition, numbered 1, 2,
			// 3… in the order returned, with skipping off and the task's default handlers.
			userTaskList = process.getUserTaskElements(taskId,variables);
			// 初始化
			int i = 0;
			for (UserTask userTask : userTaskList) {
				i += 1;
				FlowCustom flowCustom = new FlowCustom();
				flowCustom.setFlowId(flowDefinitionId);
				flowCustom.setTableId(module.getMainTableId());
				flowCustom.setKeyId(keyId);
				flowCustom.setUserTaskId(userTask.getId());
				flowCustom.setUserTaskName(userTask.getName());
				flowCustom.setSortNum(i);
				flowCustom.setAllowSkip(userTask.getAllowSkip());
				flowCustom.setEnableSkip(false);
				flowCustom.setDefaultUserIds(userTask.getDefaultDealUserId());
				flowCustom.setDefaultUserNames(userTask.getDefaultDealUserName());
				flowCustom.setCreateUserId(user.getUserId());
				flowCustom.setCreateTime(new Date());
				flowCustom.setLastModifyTime(new Date());
				//是否多选，节点类型为0时强制为单选
				flowCustom.setMultiSelect(true);
				// Node type 0 forces single selection; every other type allows choosing several
				// users.
				if (userTask.getNodeType()==0) {
					flowCustom.setMultiSelect(false);
				}
				flowCustomService.saveOrUpdate(flowCustom);
				// Role range is set after saveOrUpdate, so it reaches the response but not that
				// save.
				flowCustom.setRoleIdsRange(userTask.getRoleIdsRange());
				flowCustomList.add(flowCustom);
			}
		}
		// 已有配置数据时，按当前流程定义刷新节点属性
		else {
			// Stored rows keep their order and handlers; only allowSkip, roleIdsRange and
			// multiSelect are refreshed from the current definition, and none of this is saved
			// here.
			userTaskList = process.getUserTaskElements(taskId,variables);
			int j = 0;
			for (FlowCustom flowCustom : flowCustomList) {
				j += 1;
				// The first step in sort order is never skippable and is not matched against the
				// definition.
				if (j == 1) {
					flowCustom.setAllowSkip(false);
					continue;
				}

				for (UserTask userTask : userTaskList) {
					// Rows whose user task no longer exists in the definition keep their stored
					// values.
					if (userTask.getId().equals(flowCustom.getUserTaskId())) {
						flowCustom.setAllowSkip(userTask.getAllowSkip());
						flowCustom.setRoleIdsRange(userTask.getRoleIdsRange());
						//是否多选，节点类型为0时强制为单选
						flowCustom.setMultiSelect(true);
						if (userTask.getNodeType()==0) {
							flowCustom.setMultiSelect(false);
						}
					}
				}
			}
		}

		return flowCustomList;
	}

	@RequestMapping(value = "/saveFlowCustom", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	public Object saveFlowCustom(Long keyId, String deleteUserTaskIds, @RequestBody List<FlowCustom> flowCustomList) {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");

		boolean ret = true;
		String errorMessage = "";
		try {
			// Deleted steps are not removed; matching rows get enable_skip = 1 through an update
			// whose template entity has only enableSkip set, which keeps them out of
			// getFlowCustomList.
			if (deleteUserTaskIds != null) {
				List<String> userTaskIdList = Arrays.asList(deleteUserTaskIds.split(","));
				QueryWrapper<FlowCustom> query = new QueryWrapper<>();
				query.eq("key_id", keyId).in("user_task_id", userTaskIdList);
				FlowCustom flowCustomTemp = new FlowCustom();
				flowCustomTemp.setEnableSkip(true);
				flowCustomService.update(flowCustomTemp, query);
			}
			// Each posted row is inserted or updated by its key, with its modify time stamped now.
			for (FlowCustom flowCustom : flowCustomList) {
				flowCustom.setLastModifyTime(new Date());
				flowCustomService.saveOrUpdate(flowCustom);
			}

		} catch (Exception ex) {
			ret = false;
			errorMessage = ex.getMessage();
		}

		if (ret) {
			return new AjaxResponse(flowCustomList);
		} else {
			return new AjaxResponse(new ErrorInfo(errorMessage), false);
		}
	}
}
