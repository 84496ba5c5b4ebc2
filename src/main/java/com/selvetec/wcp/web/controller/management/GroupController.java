/*
 * Serves the group management pages and the JSON calls behind them. View methods return templates
 * for the group list, the edit form, user assignment and group pickers. The POST and lookup
 * handlers read, save and delete group rows and group-to-user membership rows through the two
 * MyBatis-Plus services. Write handlers catch any exception, log it and answer with an
 * AjaxResponse that carries the message and false. A new group's creator fields come from the
 * "user" attribute of the Shiro session, so a login that sets that attribute must come before a
 * first save. Membership rows live apart from group rows, and deleting groups clears each deleted
 * group's membership rows by group_id.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.KeywordUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.GroupUserVO;
import com.selvetec.wcp.service.management.GroupService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;
import com.selvetec.wcp.web.common.LicenseException;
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
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler carries a Shiro check: the main pages and all write actions need a permission
 * string, while the lookups used by grids and pickers need only a remembered or authenticated
 * user.
 */
@Controller
@RequestMapping("/management/group")
public class GroupController {
    /**
     * Reads and writes group rows: paging, listing, getById, saveOrUpdate and removeByIds.
     */
    @Autowired
    private GroupService groupService;

    /**
     * Handles membership rows that link group_id to user_id, and the joined user listings for one
     * group.
     */
    @Autowired
    private GroupUserService groupUserService;
    @Autowired
    private KeywordService keywordService;
    @Autowired
    private KeywordParamService paramService;


    private static final Logger logger = LoggerFactory.getLogger(GroupController.class);

    /**
     * Main group page, guarded by the same group-level permission that editGroup checks.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP")
    @RequestMapping({"","index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/group/index");
        return mav;
    }

    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.DELETE")
    @RequestMapping(value="/deleteGroup",produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    public Object deleteGroup(@RequestBody ArrayList<Long> idList) {
        try {

            // Group rows are removed first, then the membership rows for every listed id. The
            // reply depends only on the group delete's result, while the membership cleanup runs
            // for each id either way.
            boolean ret = groupService.removeByIds(idList);
            // Each id gets its own remove call keyed on group_id.
            for (Long groupId:idList){
                QueryWrapper<GroupUser> query = new QueryWrapper<>();
                query.eq("group_id",groupId);
                groupUserService.remove(query);
            }
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        }catch (Exception e){
            // A failure here, including one from a membership delete after the groups were
            // removed, becomes a false response carrying the exception message.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Takes membership row ids, not user ids, unlike saveGroupUsers, which takes user ids. It is
     * tagged with SystemLog as a delete in the group-user module.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.USERSET")
    @RequestMapping(value="/deleteGroupUsers",produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    @SystemLog( moduleName = "群组用户管理", operateType = OperateType.删除, action = "删除群组内用户")
    public Object deleteGroupUsers(@RequestBody ArrayList<Long> idList) {
        try {
            // The success flag comes straight from removeByIds; a false result becomes a failure
            // message.
            boolean ret = groupUserService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Paged grid data for the group list, filtered by a group-name substring and an optional
     * deptId request parameter.
     */
    @RequestMapping(value = "/getGroupList", produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    @RequiresUser
    public Object getGroupList(PagedSortedAndFilteredInputDto pageInput) {

        // deptId is not a method parameter, so it is read from the current request that Spring's
        // RequestContextHolder holds.
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        // The page number and row count come straight from the grid's page and rows fields.
        Page<Group> page = new Page<>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Group> query  = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if(searchText!=null && searchText!=""){
            // Substring match on group_name; MyBatis-Plus like wraps the text in % on both sides.
            query.like("group_name",searchText);
        }
        // The department filter is added only when deptId is non-empty after nullToEmpty, and the
        // value is compared as passed in.
        if(!"".equals(StringUtil.nullToEmpty(request.getParameter("deptId")))){
            query.eq("group_dept_id",request.getParameter("deptId"));
        }
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();

        // the sort column is written into the SQL, so only plain field names are accepted
        if(sort!=null && sort!="" && sort.matches("[A-Za-z0-9_]+")) {
            // A grid field such as sortNum becomes the column name sort_num.
            sort=StringUtil.camel2Underline(sort);
            // Only the exact lowercase "desc" sorts descending; any other order value, including
            // "DESC", sorts ascending.
            query.orderBy(true, !order.equals("desc"), sort);
        }else{
            // Without a usable sort field, including one with characters other than letters,
            // digits or underscore, the list falls back to sort_num ascending.
            query.orderByAsc("sort_num");
        }
        // page() runs both a count and a limited select, so total is the full match count while
        // rows holds only the requested page.
        IPage<Group> groupIPage = groupService.page(page,query);
        DataTableVO<Group> dto = new DataTableVO<>();
        dto.setTotal(groupIPage.getTotal());
        dto.setRows(groupIPage.getRecords());
        return dto;
    }

    @RequestMapping(value = "/getGroupUserList", produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    @RequiresUser
    public Object getGroupUserList(Long groupId,PagedSortedAndFilteredInputDto pageInput) throws Exception {
        // Total and rows come from two separate service calls given the same groupId and paging
        // input, and the grid needs both.
        Integer num = groupUserService.selectCountWithUser(groupId,pageInput);
        List<GroupUserVO> dtrow = groupUserService.selectWithUser(groupId,pageInput);
        DataTableVO<GroupUserVO> dto = new DataTableVO<>();
        dto.setTotal(num);
        dto.setRows(dtrow);
        return dto;
    }

    @RequestMapping(value = "/getGroupListForSelect", produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    @RequiresUser
    public Object getGroupListForSelect(Long groupId,PagedSortedAndFilteredInputDto pageInput) {
        // Unpaged list for select boxes with no ordering: every group when there is no search
        // text, otherwise the groups whose name contains it.
        QueryWrapper<Group> query  = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if(searchText!=null && searchText!=""){
            query.like("group_name",searchText);
            List<Group> groupList = groupService.list(query);
            return groupList;
        }else {
            return  groupService.list();
        }
    }

    /**
     * Loads the group to edit. Otherwise it builds a new Group prefilled with the department from
     * the deptId parameter, so a group created from a department view starts inside that
     * department.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP")
    @RequestMapping("/editGroup")
    public ModelAndView editGroup(Long groupId) throws Exception{
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        ModelAndView mav = new ModelAndView("management/group/editGroup");
        Group group;
        // A null, zero or negative id all mean create.
        if(groupId!=null && groupId>0L) {
            group = groupService.getById(groupId);
        }else{
            group = new Group();
            if(!"".equals(StringUtil.nullToEmpty(request.getParameter("deptId")))) {
                // Long.parseLong throws NumberFormatException for a non-numeric deptId, and with
                // no catch here the exception leaves the handler.
                group.setGroupDeptId(Long.parseLong(request.getParameter("deptId")));
            }
        }
        mav.addObject("group", group);
        return mav;
    }
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.USERSET")
    @RequestMapping("/editGroupUsers")
    public ModelAndView editGroupUsers(Long groupId) throws Exception {
        // Assignment page: a missing or non-positive id puts a null group in the model.
        ModelAndView mav = new ModelAndView("management/group/editGroupUsers");
        Group group=null;
        if(groupId!=null && groupId>0L) {
            group = groupService.getById(groupId);
        }
        mav.addObject("group", group);
        return mav;
    }

    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.SAVE")
    @RequestMapping(value = "/saveGroup",produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    public Object saveGroup(@RequestBody Group input) {

        // A null groupId means insert, so the creator id, creator name and createTime are stamped.
        // Otherwise only lastModifyTime is set before saveOrUpdate. On success the saved entity
        // itself is the response payload.
        try {
            if(input.getGroupId()==null) {
                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                // With no user attribute in the session, user is null and the next call throws;
                // the catch below turns that into a false response.
                User user = (User) session.getAttribute("user");
                input.setCreateTime(new Date());
                input.setCreateUserId(user.getUserId());
                input.setCreateUserName(user.getTrueName());
            }else {
                input.setLastModifyTime(new Date());
            }
            // saveOrUpdate inserts when groupId is null and updates by id otherwise.
            boolean ret = groupService.saveOrUpdate(input);
            if (ret) {
                return new AjaxResponse(input);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.USERSET")
    @RequestMapping(value = "/saveGroupUsers",produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    @SystemLog(moduleName = "群组用户管理", operateType = OperateType.新增, action = "增加群组内用户")
    public Object saveGroupUsers(Long groupId,@RequestBody ArrayList<Long> userIdList) {
        // Adds each user id to the group only if no row with that group_id and user_id pair
        // already exists. For example, ids [5, 5] with user 5 not yet a member insert one row: the
        // first pass inserts, and the second pass finds that row and skips it.
        try {
            // Each id costs one query and at most one insert. An exception partway through stops
            // the loop and reports false with its message.
            for (Long userId:userIdList) {
                GroupUser groupUser = new GroupUser();
                groupUser.setGroupId(groupId);
                groupUser.setUserId(userId);
                QueryWrapper<GroupUser> query = new QueryWrapper<>();
                query.eq("group_id",groupId);
                query.eq("user_id",userId);
                List<GroupUser> groupUserList = groupUserService.list(query);
                if (groupUserList.size()==0){
                    // The new GroupUser has no id, so saveOrUpdate inserts it.
                    groupUserService.saveOrUpdate(groupUser);
                }
            }
            return new AjaxResponse(true);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/getGroupInfo")
    @ResponseBody
    @RequiresUser
    public Object getGroupInfo(Long groupId) {
        // A null groupId returns null instead of querying.
        if(groupId!=null){
            Group group = groupService.getById(groupId);
            return group;
        }
        return null;
    }

    @RequestMapping("/selectGroup")
    @RequiresUser
    public ModelAndView selectGroup(Long groupId, Boolean multiSelect, Boolean returnIdType, HttpServletRequest request,HttpServletResponse response) throws Exception{

        // Missing flags get defaults so the template always receives values: groupId 0,
        // multi-select on and returnIdType off.
        groupId = groupId == null ? 0 :groupId;
        multiSelect = multiSelect == null ? true : multiSelect;
        returnIdType = returnIdType == null ? false : returnIdType;

        ModelAndView mav = new ModelAndView("management/group/selectGroup");

        mav.addObject("groupId", groupId);
        mav.addObject("multiSelect", multiSelect);
        mav.addObject("returnIdType", returnIdType);

        return mav;
    }

    @RequestMapping("/listGroupByTree")
    @ResponseBody
    @RequiresUser
    public Object listGroupByTree(String groupId){
        // Builds easyui tree nodes from groups. A comma list such as "3,7" limits the query to
        // those ids, ordered by sort_num. A null or empty groupId leaves the wrapper with no
        // conditions, so every group comes back with no sort applied.
        List<TreeVO> list = new ArrayList<>();
        QueryWrapper<Group> queryWrapper= new QueryWrapper();
        if (!StringUtils.isEmpty(groupId)){
            // The split pieces stay strings inside the IN list.
            String[] groupIds = groupId.split(",");
            queryWrapper.in("group_id",groupIds);
            queryWrapper.orderByAsc("sort_num");
        }
        List<Group> groupList = groupService.list(queryWrapper);
        for(Group group : groupList){
            TreeVO vo = new TreeVO();

            vo.setId(group.getGroupId());
            vo.setText(group.getGroupName());

            // sortNum travels in the node attributes so the tree client can read it. Every node
            // gets the address-book icon and the open state.
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("sortNum", group.getSortNum());
            vo.setAttributes(attributes);
            vo.setIconCls("fa fa-address-book");
            vo.setState("open");

            list.add(vo);
        }
        return list;
    }

    @RequestMapping("/selectUserByGroupId")
    @ResponseBody
    @RequiresUser
    public Object selectUserByGroupId(Long groupId) throws LicenseException {
        // Members of one group. When SystemConfig enables user classification, each trueName gets
        // that user's security name from KeywordUtils appended.
        List<GroupUserVO> list = groupUserService.selectUserByGroupId(groupId);

        SystemConfig config = SystemConfig.getInstance();
        Map<Long,Integer> levelMap = new HashMap<>();
        if(config.getEnableUserClassification()){
            for(GroupUserVO user : list) {
                // The name is changed only on the returned objects, and the security name is
                // appended directly with no separator.
                user.setTrueName(user.getTrueName() + KeywordUtils.getSecurityNameByUserId(Long.valueOf(user.getUserId())));
            }
        }
        return list;
    }

    @RequestMapping("/listGroup")
    @ResponseBody
    @RequiresUser
    public Object listGroup(String deptId,String searchText){
        // Without searchText, only groups of deptId are listed. With it, the department filter is
        // dropped and any group whose name or code contains the text matches.
        QueryWrapper<Group> queryWrapper= new QueryWrapper();
        if (StringUtils.isEmpty(searchText)){
            queryWrapper.eq("group_dept_id",deptId);
        }else {
            // The and(...) nesting keeps the name-or-code OR in parentheses as one condition.
            queryWrapper.and(wrapper1 -> wrapper1.like("group_name", searchText).or().like("group_code", searchText));
        }
        queryWrapper.orderByAsc("sort_num");
        //只保留群组的id、名称、编号
        queryWrapper.select("group_id,group_name,group_code");
         // Group fields outside the selected id, name and code columns come back null.
         List<Group> groupList = groupService.list(queryWrapper);
        return groupList;
    }
}
