/*
 * Renders the user's desktop page and the content of its individual panels. index chooses a layout
 * in priority order: the user's custom layout; otherwise, if an id is given, that layout when it
 * exists and is permitted; with no id, the first permitted layout in the list. The chosen layout's
 * row layout is decoded from JSON and passed to the "desktop" view. getPartContent builds one
 * panel's HTML either from stored page content or by feeding data from a view query, the task
 * engine or a configured SQL statement into the panel's Velocity template. Both methods take the
 * logged-in User from the Shiro session attribute "user".
 */
package com.selvetec.wcp.web.controller;

import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.DesktopLayout;
import com.selvetec.wcp.data.entity.config.DesktopPart;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.DesktopLayoutVO;
import com.selvetec.wcp.data.vo.config.DesktopPartVO;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.view.IView;
import com.selvetec.wcp.service.config.DesktopLayoutService;
import com.selvetec.wcp.service.config.DesktopPartService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.NumberTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/desktop")
public class DesktopController {

    private static final Logger logger = LoggerFactory.getLogger(DesktopController.class);

    @Autowired
    private DesktopLayoutService desktopLayoutService;

    @Autowired
    private DesktopPartService desktopPartService;

    /**
     * Runs the paged business-data query behind view-based panels.
     */
    @Autowired
    private IView iView;

    @Autowired
    private ViewService viewService;

    /**
     * Executes the SQL statement of SQL-based panels.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;


    @RequestMapping
    @RequiresUser
    public ModelAndView index(Long layoutId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("desktop");
        mav.addObject("systemConfig", SystemConfig.getInstance());

        DesktopLayout layout = null;
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();

        // "user" can be absent, for example after a token login without a User. In that case the
        // custom layout lookup is skipped.
        User user = (User) session.getAttribute("user");
        if (user != null) {
            layout = desktopLayoutService.getCustomDesktopLayoutByUserId(user.getUserId());
            if (layout != null) {
                // The stored row layout JSON is decoded into a list of DesktopLayoutVO. Unlike the
                // other branches, this one leaves externalChain untrimmed.
                List<DesktopLayoutVO> rowList = (List<DesktopLayoutVO>) JSONUtil.string2Obj(layout.getRowLayout(), ArrayList.class, DesktopLayoutVO.class);
                mav.addObject("layout", layout);
                mav.addObject("rowList", rowList);
                return mav;
            }
        }

        // If the requested layout is missing or not permitted, the method falls through to the
        // final return and does not try the layout list.
        if (layoutId != null) { //指定布局id
            DesktopLayout layoutSingle = desktopLayoutService.getById(layoutId);
            // The check reduces to: permission disabled, or the subject holds the layout's
            // permission name.
            if (layoutSingle != null && (!layoutSingle.getEnablePermission() || (layoutSingle.getEnablePermission() && currentUser.isPermitted(layoutSingle.getPermissionName())))) {
                List<DesktopLayoutVO> rowList = (List<DesktopLayoutVO>) JSONUtil.string2Obj(layoutSingle.getRowLayout(), ArrayList.class, DesktopLayoutVO.class);
                // externalChain becomes "" instead of null, and surrounding spaces are removed.
                layoutSingle.setExternalChain(StringUtil.nullToEmpty(layoutSingle.getExternalChain()).trim());
                mav.addObject("layout", layoutSingle);
                mav.addObject("rowList", rowList);
                return mav;
            }
        } else { //获取第一个有权限的布局
            List<DesktopLayout> list = desktopLayoutService.getDesktopLayoutList(1);
            // The first permitted layout wins. For example, with [A needing a denied permission, B
            // without permission], B is shown.
            for (int i = 0; i < list.size(); i++) {
                layout = list.get(i);
                if (!layout.getEnablePermission() || (layout.getEnablePermission() && currentUser.isPermitted(layout.getPermissionName()))) {
                    List<DesktopLayoutVO> rowList = (List<DesktopLayoutVO>) JSONUtil.string2Obj(layout.getRowLayout(), ArrayList.class, DesktopLayoutVO.class);
                    layout.setExternalChain(StringUtil.nullToEmpty(layout.getExternalChain()).trim());
                    mav.addObject("layout", layout);
                    mav.addObject("rowList", rowList);
                    return mav;
                }
            }
        }
        // With no matching layout, the view gets only systemConfig and no "layout" or "rowList".
        return mav;
    }

    @ResponseBody
    @RequestMapping("/getPartContent")
    @RequiresUser
    public Object getPartContent(Long partId) {
        DesktopPartVO dpVo = new DesktopPartVO();
        try {
            Subject currentUser = SecurityUtils.getSubject();

            DesktopPart desktopPart = desktopPartService.getPartById(partId);

            // The permission test runs only when the flag is true and a non-empty name is set. A
            // denied user gets a notice HTML ("no permission for this panel") instead of data.
            if (desktopPart.getEnablePermission() != null && desktopPart.getEnablePermission()) {
                String permissionName = desktopPart.getPermissionName();
                if (permissionName != null && !"".equals(permissionName)) {
                    if (!currentUser.isPermitted(permissionName)) {
                        dpVo.setContent("<div class='spacing d-list'><ul><li><p>该栏目没有权限！</p></li></ul></div>");
                        return dpVo;
                    }
                }
            }

            // Display type "0" returns the stored page content as is. Any other value renders the
            // part's HTML template.
            if (desktopPart.getDisplayContentType().equals("0")) {
                dpVo.setContent(desktopPart.getWepPageContent());
            } else {
                String htmlTemplate = desktopPart.getHtmlTemplate();
                // Data source "0" is a view, "1" is system data and "2" is SQL. Other values leave
                // the content unset.
                switch (desktopPart.getDataSourcesType()) {
                    case "0":
                        View view = viewService.getViewById(desktopPart.getViewId());
                        if (view != null) {
                            // Only render type "0" fills the content. Other render types return
                            // the VO without content.
                            if (desktopPart.getRenderType().equals("0")) {
                                PagedSortedAndFilteredInputDto pageInput = new PagedSortedAndFilteredInputDto();
                                // Requesting page 1 with topNum rows yields the first topNum
                                // records. The full count goes separately into totalNum.
                                pageInput.setPage(1);
                                pageInput.setRows(desktopPart.getTopNum());
                                DataTableVO<Map<String, Object>> queryData = iView.getBusinessDatas(desktopPart.getViewId(), pageInput, null, null,
                                        null, null, null,
                                        null, null, null);
                                dpVo.setTotalNum(queryData.getTotal());
                                String content = getContentByHtmlTemplate(queryData.getRows(), desktopPart, htmlTemplate, view);
                                dpVo.setContent(content);
                            }
                        } else {
                            dpVo.setContent("<div class='spacing d-list'><ul><li><p>该栏目中的视图已不存在，请重新修改布局！</p></li></ul></div>");
                        }
                        break;
                    case "1":
                        Session session = currentUser.getSession();
                        // A null user here makes the task lookups throw, which the outer catch
                        // turns into an error response.
                        User user = (User) session.getAttribute("user");
                        switch (desktopPart.getSystemDataType()) {
                            case "0":
                                //待办事项
                                List<PendingTaskVO> data = ProcessEngineContext.getInstance().getTaskService().getTaskListByAssigneeId(
                                        null, user.getUserId(), desktopPart.getTopNum(), 1, null, null, null
                                );
                                String content = getContentByHtmlTemplate(data, desktopPart, htmlTemplate, null);
                                dpVo.setContent(content);
                                break;
                            case "1":
                                //已办事项
                                List<PendingTaskVO> haveDealData = ProcessEngineContext.getInstance().getHistoryService().getHistoryTasksByAssigneeId(
                                        null, user.getUserId(), desktopPart.getTopNum(), 1, null, null, null
                                );
                                String returnContent = getContentByHtmlTemplate(haveDealData, desktopPart, htmlTemplate, null);
                                dpVo.setContent(returnContent);
                                break;
                            // System data types "2", "3" and "4" produce no content.
                            case "2":
                                break;
                            case "3":
                                break;
                            case "4":
                                break;
                            default:
                                break;
                        }
                        break;
                    case "2":
                        //sql
                        String sql = desktopPart.getSqlStatement();
                        ExpressionParser parser = new ExpressionParser();
                        // The stored statement is passed through ExpressionParser before it is
                        // run. queryForList returns each row as a map keyed by column label.
                        sql = parser.parsing(sql);
                        List<Map<String, Object>> dataMap = jdbcTemplate.queryForList(sql);
                        String content = getContentByHtmlTemplate(dataMap, desktopPart, htmlTemplate, null);
                        dpVo.setContent(content);
                        break;
                    default:
                        break;
                }
            }
            // The method returns either this DesktopPartVO or, on failure, an AjaxResponse, which
            // is why its return type is Object.
            return dpVo;
        } catch (Exception e) {
            // Any exception, including one from a partId that finds no part, is logged and its
            // message returned as a failed AjaxResponse.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 根据html模板生成内容
     */
    private String getContentByHtmlTemplate(Object dataMap, DesktopPart desktopPart, String htmlTemplate, View view) {
        // A new engine is created and initialised on every call, so no Velocity state is shared
        // between panels.
        VelocityEngine ve = new VelocityEngine();
        ve.init();
        VelocityContext context = new VelocityContext();
        // The template sees $dataMap, $dataPart, $view, $dateTool and $numberTool. $view is null
        // for every source except views.
        context.put("dataMap", dataMap);
        context.put("dataPart", desktopPart);
        context.put("view", view);
        context.put("dateTool", new DateTool());
        context.put("numberTool", new NumberTool());
        StringWriter sw = new StringWriter();
        // "mystring" is the template name Velocity uses in its log and error messages. The
        // rendered output is collected in the StringWriter.
        ve.evaluate(context, sw, "mystring", htmlTemplate);
        return sw.toString();
    }

}
