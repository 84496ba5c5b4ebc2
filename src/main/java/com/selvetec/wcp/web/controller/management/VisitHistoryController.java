/*
 * Serves the current user's page-visit history: a list page plus JSON endpoints to record a visit,
 * delete one entry and delete all entries. Each handler reads the logged-in User from the Shiro
 * session attribute "user" and scopes its query to that user's id, so that attribute must be set
 * before any of these run. Persistence goes through VisitHistoryService with MyBatis-Plus query
 * wrappers on the visit_user_id and visit_time columns. The JSON endpoints catch exceptions and
 * return an AjaxResponse with success false and the exception message instead of propagating them.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.entity.management.VisitHistory;
import com.selvetec.wcp.service.management.VisitHistoryService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.util.Date;
import java.util.List;
import java.util.Objects;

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
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/management/visitHistory")
public class VisitHistoryController {
    @Autowired
    private VisitHistoryService visitHistoryService;
    private static final Logger logger = LoggerFactory.getLogger(VisitHistoryController.class);


    @RequestMapping(value = {"", "index"})
    @RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/visitHistory/visitHistoryList");
        //获取用户
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        QueryWrapper<VisitHistory> queryWrapper = new QueryWrapper<>();
        // Only this user's rows, newest visit first, so the view shows the most recent page at the
        // top.
        queryWrapper.eq("visit_user_id", user.getUserId());
        queryWrapper.orderByDesc("visit_time");
        List<VisitHistory> visitList = visitHistoryService.list(queryWrapper);
        // The entity keeps a Date; the view reads the preformatted visitTimeStr filled here by
        // DateUtils.getString.
        for (VisitHistory visitHistory : visitList) {
            visitHistory.setVisitTimeStr(DateUtils.getString(visitHistory.getVisitTime()));
        }
        mav.addObject("visitList", visitList);
        return mav;
    }

    @RequestMapping(value = "/saveVisitHistory")
    @ResponseBody
    @RequiresUser
    public Object saveVisitHistory(String visitName, String visitUrl) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        VisitHistory visitHistory = null;
        try {
            visitHistory = visitHistoryService.getVisitHistory(visitName, visitUrl, user.getUserId());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
        if (visitHistory != null) {
            visitHistory.setId(visitHistory.getId());
            // Moving the time forward puts a revisited page back at the top of the list ordered by
            // visit_time descending.
            visitHistory.setVisitTime(new Date());
        } else {
            //检查数量 用户最多20个历史记录
            int count = this.visitHistoryService.getCountByUserId(user.getUserId());
            // Example: with 20 stored entries, the first one returned by getVisitHistoryByUserId
            // is removed and the new one inserted, leaving 20; only one entry is removed per call.
            if (count >= 20) {
                //取第一个出来 删除
                List<VisitHistory> visitList = this.visitHistoryService.getVisitHistoryByUserId(user.getUserId());
                VisitHistory visit = visitList.get(0);
                visitHistoryService.removeById(visit.getId());
            }
            visitHistory = new VisitHistory();
            visitHistory.setVisitName(visitName);
            visitHistory.setVisitUrl(visitUrl);
            visitHistory.setVisitTime(new Date());
            visitHistory.setVisitUserId(user.getUserId());
            visitHistory.setVisitUserName(user.getTrueName());
        }
        try {
            // MyBatis-Plus saveOrUpdate updates when the entity's id matches an existing row, as
            // in the revisit branch, and inserts otherwise; the saved entity is returned as the
            // result.
            visitHistoryService.saveOrUpdate(visitHistory);
            return new AjaxResponse(visitHistory);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }


    }

    @RequestMapping(value = "/deleteVisitHistory", produces = "application/json; charset=utf-8", method = {RequestMethod.POST})
    @ResponseBody
    @RequiresUser
    public Object deleteVisitHistory(Long id) {
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            List<VisitHistory> visitList = this.visitHistoryService.getVisitHistoryByUserId(user.getUserId());
            for (VisitHistory visit : visitList) {
                // Objects.equals compares the boxed Long ids by value and accepts a null id
                // parameter without throwing.
                if (Objects.equals(visit.getId(), id)) {
                    visitHistoryService.removeById(visit.getId());
                    break;
                }
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    @RequestMapping(value = "/deleteAll", produces = "application/json; charset=utf-8", method = {RequestMethod.POST})
    @ResponseBody
    @RequiresUser
    public Object deleteAll() {
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            QueryWrapper<VisitHistory> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("visit_user_id", user.getUserId());
            visitHistoryService.remove(queryWrapper);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
}
