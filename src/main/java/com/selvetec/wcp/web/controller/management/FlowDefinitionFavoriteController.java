/*
 * Builds the favorites page and adds, removes and checks one user's favorite flow definitions.
 * index loads every category with the definitions the current Shiro subject may see, then loads
 * the user's favorite categories and definitions and groups the latter under the former; both
 * lists go into the model. saveFavorite, deleteFavorite and getFavorite all key on the request's
 * flowId together with the user id read from the session attribute "user". getFavorite reports
 * membership as a map whose "index" is 0 when the flow is a favorite and 1 when it is not.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.data.entity.config.FlowCategory;
import com.selvetec.wcp.data.entity.management.FlowDefinitionFavorite;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.FlowCategoryVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;
import com.selvetec.wcp.service.config.FlowCategoryRelationService;
import com.selvetec.wcp.service.config.FlowCategoryService;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.management.FlowDefinitionFavoriteService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 用户收藏(FlowDefinitionFavorite)表控制层
 */
@Controller
@RequestMapping("/management/favorite")
public class FlowDefinitionFavoriteController {
    /**
     * 服务对象
     */
    @Autowired
    private FlowDefinitionFavoriteService favoriteService;

    @Autowired
    private FlowDefinitionService flowDefinitionService;

    /**
     * Supplies the definitions of each category while index builds the full catalogue.
     */
    @Autowired
    private FlowCategoryRelationService flowCategoryRelationService;

    /**
     * Supplies the category list that index walks over.
     */
    @Autowired
    private FlowCategoryService flowCategoryService;

    private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionFavoriteController.class);

    @RequestMapping({ "", "index" })
    @RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView("management/favorite/favoriteList");

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // Loads all categories unfiltered, oldest first, so the page shows them in creation order.
        QueryWrapper<FlowCategory> queryWrapper = new QueryWrapper<>();
        queryWrapper.orderByAsc("create_time");

        List<FlowCategory> flowCategoryList = flowCategoryService.list(queryWrapper);

        List<FlowCategoryVO> flowCategoryVOList = new ArrayList<>();

        // Each category yields one VO even when none of its definitions are permitted, so every
        // category stays visible on the page.
        for(FlowCategory flowCategory : flowCategoryList) {

            FlowCategoryVO vo = new FlowCategoryVO();
            vo.setFlowCategoryId(flowCategory.getFlowCategoryId());
            vo.setFlowCategoryName(flowCategory.getFlowCategoryName());

            // One query per category.
            List<FlowDefinitionVO> definitionList = flowCategoryRelationService.getFlowDefinitionByCategoryId(flowCategory.getFlowCategoryId());
            List<FlowDefinitionVO> permittedList = new ArrayList<>();
            for(FlowDefinitionVO deVO:definitionList){
                // A definition whose enablePermission is true is kept only if its permissionName
                // is non-empty and the subject is permitted it; null or false keeps it for
                // everyone. For example, enablePermission true with an empty name hides the
                // definition from all users.
                if (deVO.getEnablePermission() != null && deVO.getEnablePermission()) {
                    String permissionName = deVO.getPermissionName();
                    if (permissionName != null && !"".equals(permissionName) && currentUser.isPermitted(permissionName)) {
                        permittedList.add(deVO);
                    }
                } else {
                    permittedList.add(deVO);
                }
            }
            // With nothing permitted the list is left unset rather than set to an empty list.
            if (!permittedList.isEmpty()) {
                vo.setFlowDefinitionList(permittedList);
            }
            flowCategoryVOList.add(vo);
        }

        // Favorites are grouped by comparing each definition's flowCategoryId with each
        // category's, a categories × favorites scan; a favorite whose category id matches none of
        // the returned categories appears under none.
        List<FlowCategoryVO> favoriteCategoryVOList = favoriteService.getFlowCategory(user.getUserId());
        List<FlowDefinitionVO> favoriteDefinitionList = favoriteService.getFlowDefinition(user.getUserId());

        for(FlowCategoryVO categoryVO : favoriteCategoryVOList) {
            List<FlowDefinitionVO> favoriteVOList = new ArrayList<>();
            for(FlowDefinitionVO finitionVO : favoriteDefinitionList){
                // equals is called on the definition's category id, so each favorite definition
                // needs a non-null flowCategoryId.
                if(finitionVO.getFlowCategoryId().equals(categoryVO.getFlowCategoryId())) {
                    favoriteVOList.add(finitionVO);
                }
            }
            // Unlike the catalogue above, every favorite category gets a list here, possibly
            // empty.
            categoryVO.setFlowDefinitionList(favoriteVOList);
        }

        mav.addObject("flowCategoryVOList", flowCategoryVOList);
        mav.addObject("favoriteCategoryVOList", favoriteCategoryVOList);
        return mav;
    }
 
    /**
     * flowId is a boxed Long, so a missing parameter arrives as null rather than failing binding.
     */
    @RequestMapping("/saveFavorite")
    @ResponseBody
    @RequiresUser
    public Object saveFavorite(Long flowId) {

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // The favorite is built from the flow and the session user only, with no id set before
        // saveOrUpdate.
        FlowDefinitionFavorite favorite = new FlowDefinitionFavorite();
        favorite.setFlowId(flowId);
        favorite.setUserId(user.getUserId());

        try {
            boolean ret = favoriteService.saveOrUpdate(favorite);

            if (ret) {
                return new AjaxResponse(favorite);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/deleteFavorite")
    @ResponseBody
    @RequiresUser
    public Object deleteFavorite(Long flowId) {

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        QueryWrapper<FlowDefinitionFavorite> queryWrapper = new QueryWrapper<>();
        // Both conditions are ANDed, so only this user's favorite for this flow is removed; when
        // no row matches, remove returns false and the failure response is sent.
        queryWrapper.eq("flow_id", flowId);
        queryWrapper.eq("user_id", user.getUserId());

        try {
            boolean ret = favoriteService.remove(queryWrapper);

            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/getFavorite")
    @ResponseBody
    @RequiresUser
    public Object getFavorite(Long flowId) {

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        QueryWrapper<FlowDefinitionFavorite> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("flow_id", flowId);
        queryWrapper.eq("user_id", user.getUserId());

        try {
            // MyBatis-Plus getOne throws when several rows match, and the catch then returns an
            // error AjaxResponse instead of the map.
            FlowDefinitionFavorite favorite = favoriteService.getOne(queryWrapper);
            Map<String, Integer> map = new HashMap<>();

            if (favorite != null) {
                // 0 means the flow is already a favorite and 1 means it is not, e.g. {"index":0}
                // for a saved favorite.
                map.put("index", 0);
                return map;
            } else {
                map.put("index", 1);
                return map;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

}
