/*
 * Spring MVC controller for managing flow categories and their links to flow definitions. It
 * serves the JSP-style views and the JSON endpoints those views call. List endpoints turn an
 * EasyUI paging input into a MyBatis-Plus Page and QueryWrapper, or pass it to relation-service
 * queries, and wrap the result as a DataTableVO of total plus rows. Each write endpoint catches
 * every exception, logs it, and returns an AjaxResponse that carries either the result or an
 * ErrorInfo message. The only state is the injected services, plus the Shiro session user read
 * when a new category is created.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.config.FlowCategory;
import com.selvetec.wcp.data.entity.config.FlowCategoryRelation;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.FlowCategoryFlowDefinitionVO;
import com.selvetec.wcp.service.config.FlowCategoryRelationService;
import com.selvetec.wcp.service.config.FlowCategoryService;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.Date;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/config/flowCategory")
public class FlowCategoryController {
    @Autowired
    private FlowCategoryService flowCategoryService;

    @Autowired
    private FlowCategoryRelationService flowCategoryRelationService;

    @Autowired
    private FlowDefinitionService flowDefinitionService;

    /**
     * Used only in the catch blocks, to record the message together with the full stack trace
     * before the message is sent back to the client.
     */
    private static final Logger logger = LoggerFactory.getLogger(FlowCategoryController.class);

    /**
     * Both the bare controller path and "index" map here; it opens the relations editor without
     * putting any flowCategory into the model.
     */
    @RequestMapping(value = {"", "index"} )
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowCategory/editFlowCategoryRelations");
        return mav;
    }

    //删除流程分类
    @RequestMapping(value = "/deleteFlowCategory",produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    @ConfigLog(moduleName = "流程分类管理", operateType = OperateType.删除, action = "删除流程分类")
    public Object deleteFlowCategory(@RequestBody  ArrayList<Long> idList) {
        try {
            // A false result becomes the generic failure message, while an exception's own message
            // is passed to the client instead.
            boolean ret=flowCategoryService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            }
            else{
                return new AjaxResponse(new ErrorInfo("删除失败！"),false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }
    }

    //删除流程分类配置信息
    @RequestMapping(value = "/deleteFlowCategoryRelations",produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    @ConfigLog(moduleName = "流程分类管理", operateType = OperateType.删除, action = "删除流程分类")
    public Object deleteFlowCategoryRelations(@RequestBody  ArrayList<Long> idList) {
        try {
            // The ids are primary keys of relation records, so this unlinks flows from a category
            // without touching the categories or the flow definitions.
            boolean ret=flowCategoryRelationService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            }
            else{
                return new AjaxResponse(new ErrorInfo("删除失败！"),false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }
    }

    @RequestMapping(value = "/getFlowCategoryList",produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    public Object getFlowCategoryList(PagedSortedAndFilteredInputDto pageInput) {
        // Page number and page size come straight from the grid's page and rows parameters.
        Page<FlowCategory> page=new Page<FlowCategory>(pageInput.getPage(),pageInput.getRows());
        QueryWrapper<FlowCategory> query = new QueryWrapper<FlowCategory>();
        String searchText=pageInput.getSearchText();
        if(searchText!=null&&!searchText.isEmpty())
        {
            // The search text filters only on the category name column, as a LIKE match.
            query.like("flow_category_name",searchText);
        }
        String sort= pageInput.getSort();
        String order= pageInput.getOrder();
        // 排序字段直接拼入SQL，只接受字母、数字和下划线
        if(sort!=null&&!sort.isEmpty()&&sort.matches("[A-Za-z0-9_]+")) {
            sort = StringUtil.camel2Underline(sort);
            // Only the exact lowercase string "desc" gives descending order; null, "DESC" or any
            // other value sorts ascending.
            query.orderBy(true,"desc".equals(order)?false:true,sort );
        }
        else{
            // This is the fallback when sort is missing or fails the character check; for example,
            // "name desc" is rejected because of the space, so rows come back by category id.
            query.orderByAsc("flow_category_id");
         }
        IPage<FlowCategory> flowCategoryIPage=flowCategoryService.page(page,query);
        DataTableVO<FlowCategory> dto=new DataTableVO<FlowCategory>();
        dto.setTotal(flowCategoryIPage.getTotal());
        dto.setRows(flowCategoryIPage.getRecords());
        return dto;
    }

     //分页获取某个流程分类下的流程
     @RequestMapping(value = "/getFlowCategoryRelationList",produces = "application/json; charset=utf-8", method = RequestMethod.POST)
     @ResponseBody
     @RequiresUser //只能被登录用户调用
     public Object getFlowCategoryRelationList(Long flowCategoryId,PagedSortedAndFilteredInputDto pageInput) {
         // The total for the pager and the rows of the requested page come from two separate
         // service calls, both given the same paging input and category id.
         Integer num=flowCategoryRelationService.selectCountWithFlow(pageInput,flowCategoryId);
         List<FlowCategoryFlowDefinitionVO> dtrow=flowCategoryRelationService.selectWithFlow(pageInput,flowCategoryId);
         DataTableVO<FlowCategoryFlowDefinitionVO> dto=new DataTableVO<FlowCategoryFlowDefinitionVO>();
         dto.setTotal(num);
         dto.setRows(dtrow);
         return dto;
     }

    @RequestMapping("/editFlowCategory")
    @RequiresUser //只能被登录用户调用
    public ModelAndView editFlowCategory(Long flowCategoryId) throws Exception {

        ModelAndView mav = new ModelAndView("config/flowCategory/editFlowCategory");
        FlowCategory flowCategory;
        // A null, zero or negative id opens the form with an empty FlowCategory for creating a new
        // one; an id with no matching row leaves flowCategory null.
        if(flowCategoryId!=null&&flowCategoryId>0) {
            flowCategory = flowCategoryService.getById(flowCategoryId);
        }
        else
        {
            flowCategory =new FlowCategory();
        }
        mav.addObject("flowCategory", flowCategory);

        return mav;
    }

    @RequestMapping("/editFlowCategoryRelations")
    @RequiresUser //只能被登录用户调用
    public ModelAndView editFlowCategoryRelations(Long flowCategoryId) throws Exception {

        ModelAndView mav = new ModelAndView("config/flowCategory/editFlowCategoryRelations");
        FlowCategory flowCategory=null;
        // Unlike editFlowCategory, no empty object is created here, so the view receives null when
        // no valid id is given.
        if(flowCategoryId!=null&&flowCategoryId>0) {
            flowCategory = flowCategoryService.getById(flowCategoryId);
        }
        mav.addObject("flowCategory", flowCategory);
         return mav;
    }

    @RequestMapping(value = "/saveFlowCategory", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    @SystemLog(moduleName = "流程分类管理", operateType = OperateType.修改, action = "修改流程分类")
    public Object saveFlowCategory(@RequestBody FlowCategory input) {
        try {
            // A null id marks a new category, so the creation time and the creator's id and name
            // are filled in; for an existing one only the last-modify time is stamped.
            if(input.getFlowCategoryId()==null) {
                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                // The user is read from the Shiro session attribute "user"; if it is absent, the
                // dereference below throws and the catch turns that into an error response.
                User user = (User) session.getAttribute("user");

                input.setCreateTime(new Date());
                input.setCreateUserId(user.getUserId());
                input.setCreateUserName(user.getTrueName());
            }
            else {
                input.setLastModifyTime(new Date());
            }

            boolean  ret=flowCategoryService.saveOrUpdate(input);

                if (ret) {
                    // The response echoes the input entity, including the timestamps and creator
                    // fields set above.
                    return new AjaxResponse(input);
                }
                else{
                    return new AjaxResponse(new ErrorInfo("保存失败！"),false);
                }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }

    }
    @RequestMapping( "/getFlowCategoryInfo")
    @ResponseBody
    public Object getFlowCategoryInfo( Long flowCategoryId) {
        // A missing id returns a null body instead of querying the service.
        if (flowCategoryId!=null) {
            FlowCategory flowCategory = flowCategoryService.getById(flowCategoryId);
            return  flowCategory;
        }
        else
        {
            return  null;
        }
    }

    /**
     * Feeds the flow-definition picker; sorting is fixed to flow_id ascending, and only the search
     * text and paging from the input are used.
     */
    @RequestMapping(value = "/getFlowDefinitionList",produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object getFlowDefinitionList(PagedSortedAndFilteredInputDto pageInput) {
        Page<FlowDefinition> page=new Page<FlowDefinition>(pageInput.getPage(),pageInput.getRows());
        QueryWrapper<FlowDefinition> query = new QueryWrapper<FlowDefinition>();
        String searchText=pageInput.getSearchText();
        if(searchText!=null&&!searchText.isEmpty())
        {
            query.like("flow_name",searchText);
        }
        query.orderByAsc("flow_id");
        IPage<FlowDefinition> flowDefinitionIPage=flowDefinitionService.page(page,query);
        DataTableVO<FlowDefinition> dto=new DataTableVO<FlowDefinition>();
        dto.setTotal(flowDefinitionIPage.getTotal());
        dto.setRows(flowDefinitionIPage.getRecords());
        return  dto;
    }

    @RequestMapping("/addFlowCategoryIndex")
    @RequiresUser //只能被登录用户调用
    public ModelAndView addFlowCategoryIndex(Long flowCategoryId) throws Exception {

        ModelAndView mav = new ModelAndView("config/flowCategory/selectFlowDefinitionList");

        // The category id is handed to the selection view so that its later save call knows which
        // category to link the chosen flows to.
        mav.addObject("flowCategoryId",flowCategoryId);
        return mav;
    }

    @RequestMapping("/saveFlowCategoryRelation")
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    @SystemLog(moduleName = "流程分类管理", operateType = OperateType.修改, action = "添加流程")
    public Object saveFlowCategoryRelation(@RequestBody ArrayList<Long> idList , Long flowCategoryId) {
        try {
            QueryWrapper<FlowCategoryRelation> query = new QueryWrapper<FlowCategoryRelation>();
            // Counts stored relations of this category whose flow id is in the list. For example,
            // category 5 with ids [3, 7] and an existing (5, 7) row gives a count of 1, and the
            // whole batch is rejected with nothing saved.
            query.eq("flow_category_id",flowCategoryId);
            query.in("flow_id",idList.toArray());
            int count=flowCategoryRelationService.count(query);

            if(count>0)
            {
                return new AjaxResponse(new ErrorInfo("重复添加流程，请检查！"),false);
            }

            List<FlowCategoryRelation> flowCategoryRelationList=new ArrayList<FlowCategoryRelation>();
            // Each new relation is built with only a flow id and the category id; no relation id
            // or sort number is set here.
            for (Long flowId:idList ) {
                FlowCategoryRelation flowCategoryRelation=new FlowCategoryRelation();
                flowCategoryRelation.setFlowId(flowId);
                flowCategoryRelation.setFlowCategoryId(flowCategoryId);
                flowCategoryRelationList.add(flowCategoryRelation);
            }
            boolean ret=flowCategoryRelationService.saveOrUpdateBatch(flowCategoryRelationList);
            if (ret) {
                // On success the built relation list is returned to the caller.
                return new AjaxResponse(flowCategoryRelationList);
            }
            else{
                return new AjaxResponse(new ErrorInfo("保存失败！"),false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }

    }

    @RequestMapping(value = "/listFlowCategoryByTree")
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    public Object listFlowCategoryByTree() {
        // Builds a flat list of tree nodes, one per category in creation-time order, with no
        // parent links.
        List<TreeVO> list=new ArrayList<>();
        QueryWrapper<FlowCategory> queryWrapper = new QueryWrapper<FlowCategory>();
        queryWrapper.orderByAsc("create_time");
        List<FlowCategory> flowCategoryList=flowCategoryService.list(queryWrapper);
        for (FlowCategory flowCategory:flowCategoryList) {
            TreeVO vo = new TreeVO();
            vo.setId(flowCategory.getFlowCategoryId());
            vo.setText(flowCategory.getFlowCategoryName());

            Map<String, Object> attributes = new HashMap<String, Object>();
            // Every node gets the same sortNum attribute of 1, plus the same icon class and an
            // "open" state.
            attributes.put("sortNum", 1);
            vo.setAttributes(attributes);
            vo.setIconCls("fa fa-address-book");
            vo.setState("open");
            list.add(vo);
        }
        return list;
    }

    //每项格式为 "关系ID_排序号"
    @RequestMapping(value = "/saveFlowCategorySortNum",produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser //只能被登录用户调用
    @ConfigLog(moduleName = "流程分类管理", operateType = OperateType.修改, action = "保存流程分类排序")
    public Object saveFlowCategorySortNum(@RequestBody  ArrayList<String> id_SortNum_List ) {
        try {
            for (String id_SortNum:id_SortNum_List ) {
                // "12_3" splits on the underscore into relation id 12 and sort number 3; any parts
                // after the second one are ignored.
                Long id=Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum=Integer.parseInt(id_SortNum.split("\\_")[1]);
                // Each item is loaded and saved on its own. A parse error or an unknown id, where
                // getById gives null and setSortNum then throws, ends the loop in the catch. Items
                // earlier in the list have already been passed to saveOrUpdate by then.
                FlowCategoryRelation flowCategoryRelation=flowCategoryRelationService.getById(id) ;
                flowCategoryRelation.setSortNum(sortNum);
                flowCategoryRelationService.saveOrUpdate(flowCategoryRelation);
            }

                return new AjaxResponse(true);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }
    }
}
