/*
 * Serves the page and JSON endpoints for the logged-in user's saved common opinions. getList, save
 * and delete each read the User stored in the Shiro session under "user" and use its id to filter,
 * stamp or restrict rows, so listing and deleting only touch rows whose create_user_id is that
 * user's. getList can append fixed extra entries after the stored ones, and save passes the
 * stamped entity to the service's saveOpinion. Failures in save and delete are logged and returned
 * as a failed AjaxResponse carrying the exception message instead of being thrown.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.management.FlowCommonOpinion;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.FlowCommonOpinionService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.io.IOException;
import java.util.Date;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 常用意见(FlowCommonOpinion)表控制层
 */
@Controller
@RequestMapping("/management/flowCommonOpinion")
public class FlowCommonOpinionController {
    /**
     * 服务对象
     */
    @Autowired
    private FlowCommonOpinionService flowCommonOpinionService;

    /**
     * Shared by save and delete to log exceptions before they are turned into error responses.
     */
    private static final Logger logger = LoggerFactory.getLogger(FlowCommonOpinionController.class);

    @RequestMapping({ "", "index" })
    @RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Returns only the view name, with no model data attached.
        ModelAndView mav = new ModelAndView("management/flowCommonOpinion/index");

        return mav;
    }
 
    @RequestMapping("/getList")
    @ResponseBody
    @RequiresUser
    public Object getList(HttpServletRequest request) throws Exception{
		
       	// Precondition: the session attribute "user" holds the logged-in User, whose id scopes the
       	// query below.
       	Subject currentUser = SecurityUtils.getSubject();
	    Session session = currentUser.getSession();
	    User user = (User)session.getAttribute("user");

        QueryWrapper<FlowCommonOpinion> queryWrapper = new QueryWrapper<>();
        // Only these three columns are loaded, so every other field of the returned entities stays
        // unset.
        queryWrapper.select("id","opinion","is_default");
        queryWrapper.eq("create_user_id", user.getUserId());
        // Default opinions come first, then newest first within each group; for example, an old
        // default precedes a non-default created today.
        queryWrapper.orderByDesc("is_default");
        queryWrapper.orderByDesc("create_time");
        List<FlowCommonOpinion> list = flowCommonOpinionService.list(queryWrapper);

        // Only the exact value "1" adds the extras; a missing parameter becomes "" and, like any
        // other value, leaves the list as stored.
        if("1".equals(StringUtil.nullToEmpty(request.getParameter("showDefault")))) {
            // These entries have only an opinion text and no id, are never persisted, and always
            // follow the stored rows because they are appended after the ordered query.
            FlowCommonOpinion opinion1 = new FlowCommonOpinion();
            opinion1.setOpinion("同意");
            list.add(opinion1);

            FlowCommonOpinion opinion2 = new FlowCommonOpinion();
            opinion2.setOpinion("拒绝");
            list.add(opinion2);

            FlowCommonOpinion opinion3 = new FlowCommonOpinion();
            opinion3.setOpinion("更多 >>");
            list.add(opinion3);
        }

		return list;
    }

    @RequestMapping(value = "/save", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	public Object save(@RequestBody FlowCommonOpinion flowCommonOpinion)  {

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // Only a new record (null id) gets a creation time; for an existing id the createTime sent
        // in the body passes through unchanged.
        if (flowCommonOpinion.getId() == null) {
            flowCommonOpinion.setCreateTime(new Date());
        }

        // The owner is always overwritten with the session user, whatever createUserId the request
        // body carried, on both insert and edit.
        flowCommonOpinion.setCreateUserId(user.getUserId());

        try {
            boolean ret = flowCommonOpinionService.saveOpinion(flowCommonOpinion);

            if (ret) {
                // Echoes the entity back with the server-set creation time and owner filled in.
                return new AjaxResponse(flowCommonOpinion);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }

        } catch (Exception e) {
            // The exception message itself becomes the error text sent to the client.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * id binds to a primitive long request parameter, so the request must carry it.
     */
    @RequestMapping("/delete")
	@ResponseBody
    public Object delete(long id) throws IOException {
    	
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");

            QueryWrapper<FlowCommonOpinion> queryWrapper = new QueryWrapper<>();
            // Both conditions are ANDed, so a row is removed only when it has this id and belongs
            // to the current user; the remove result is not checked, so the response is the same
            // whether or not a row matched.
            queryWrapper.eq("id", id);
            queryWrapper.eq("create_user_id", user.getUserId());

            flowCommonOpinionService.remove(queryWrapper);
            return new AjaxResponse(true);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

}
