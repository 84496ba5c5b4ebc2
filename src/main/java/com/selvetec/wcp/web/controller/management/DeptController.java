/*
 * Serves the department management page and its AJAX endpoints. It renders views, turns Dept rows
 * into nested TreeVO nodes for tree and combo-tree widgets, saves and deletes departments, and
 * returns filtered or paged department lists. Tree building loads the full department list once
 * through deptService.getAllDeptList and hands it to loadSubDept. loadSubDept recurses by matching
 * each row's parentId to the node id, and adds Group children first when the node's showGroup
 * attribute is "1". Hierarchy for deletion and subtree listing rests on dept codes: getMaxDeptCode
 * gives each new department its parent's code, a dot and a four-digit zero-padded number, so a
 * code prefix match selects a department with all its descendants.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.LogUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.GroupService;
import com.selvetec.wcp.service.management.LogService;
import com.selvetec.wcp.service.management.UserService;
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
import java.util.stream.Collectors;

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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequiresUser
@RequestMapping("/management/dept")
public class DeptController
{
	
	@Autowired
    private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private DeptService deptService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private GroupService groupService;
	
	@Autowired
    private LogService logService;
	 
	private static final Logger logger=LoggerFactory.getLogger(DeptController.class); 
    
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.DEPT")
    @RequestMapping(value = {"","index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        ModelAndView mav = new ModelAndView("management/dept/index");
        return mav;
    }

    @RequestMapping("/listDeptByTree")
    @ResponseBody
    @RequiresUser
    public Object listDeptByTree(String deptId)
    {
    	// showGroup is not a method parameter, so the current request is taken from Spring's
    	// thread-bound holder; nullToEmpty lets the later "1".equals checks treat a missing
    	// parameter like any other non-"1" value.
    	HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    	String showGroup = StringUtil.nullToEmpty(request.getParameter("showGroup"));
    	
		List<TreeVO> list = new ArrayList <TreeVO>();
		QueryWrapper <Dept> queryWrapper = new QueryWrapper<>();
		//未指定部门时从顶级部门开始，否则从指定的部门开始
		if (StringUtils.isEmpty(deptId)||"0".equals(deptId))
		{
			queryWrapper.eq("parent_id", 0)
					.orderByAsc("sort_num");
		}
		else
		{
			// A comma list such as "3,7" becomes an IN on dept_id, so several roots can be
			// returned, each expanded with its whole subtree.
			String [] deptIds=deptId.split(",");
			queryWrapper.in("dept_id", deptIds);
			queryWrapper.orderByAsc("sort_num");
		}
		List <Dept> deptList = deptService.list(queryWrapper);
		// The full list is read once and filtered in memory at every recursion level, instead of
		// one department query per node.
		List <Dept> allDeptList=deptService.getAllDeptList();
		for (Dept dept : deptList)
		{
			TreeVO vo = new TreeVO();
			vo.setId(dept.getDeptId());
			vo.setText(dept.getDeptName());
			String icon = dept.getIcon();
			Map <String, Object> attributes = new HashMap <String, Object>();
			attributes.put("sortNum", dept.getSortNum());
			// showGroup is stored on each root so loadSubDept can read it from the node and copy
			// it down to every department below.
			attributes.put("showGroup", showGroup);
		    vo.setAttributes(attributes);
			if (icon != null && !icon.isEmpty()) 
			{
				vo.setIconCls(icon);
			} 
			else 
			{
				 vo.setIconCls("fa fa-address-book");
			}
			vo.setState("open");
			loadSubDept(vo,allDeptList);
			list.add(vo);
		}
		return list;
    }
    
    @RequestMapping("/listDeptByTreeForSearch")
    @ResponseBody
    @RequiresUser
    public Object listDeptByTreeForSearch(PagedSortedAndFilteredInputDto pageInput)
    {
		List <TreeVO> list = new ArrayList <TreeVO>();
		QueryWrapper <Dept> queryWrapper = new QueryWrapper<>();
		
		// Matches department names containing the search text; no children are loaded, so every
		// match comes back as a flat, open node.
		queryWrapper.like("dept_name", pageInput.getSearchText())
				.orderByAsc("sort_num");
		List <Dept> deptList = deptService.list(queryWrapper);
		for (Dept dept : deptList)
		{
			TreeVO vo = new TreeVO();
			vo.setId(dept.getDeptId());
			vo.setText(dept.getDeptName());
			String icon = dept.getIcon();
			if (icon != null && !icon.isEmpty()) 
			{
				vo.setIconCls(icon);
			} 
			else 
			{
				 vo.setIconCls("fa fa-address-book");
			}
			vo.setState("open");
			list.add(vo);
		}

		return list;
    }
    
  	@RequestMapping("/listDeptByComboTree")
  	@ResponseBody
  	@RequiresUser
  	public Object listDeptByComboTree(Boolean showRoot,Boolean showTopSelect)
  	{
  		List <TreeVO> list = new ArrayList <TreeVO>();
  		TreeVO vo = new TreeVO();
  		// Synthetic root with id 0, so loadSubDept collects departments whose parentId is 0, the
  		// same top level listDeptByTree queries for.
  		vo.setId(0L);
  		// Only when both flags are explicitly false does the root read as a select prompt; null or
  		// true on either keeps the top-level label.
  		if((showRoot!=null&&!showRoot)&&showTopSelect!=null&&!showTopSelect)//为false时，不用显示根目录以及最上层下拉列表显示请选择
  		{
  			vo.setText("-请选择-");
  			vo.setIconCls("fa fa fa-search");
  		}else{
  			vo.setText("顶级部门");
  			vo.setIconCls("fa fa-institution");
  		}
  		
  		vo.setState("open");
  		List <Dept> allDeptList=deptService.getAllDeptList();
  	    // The root has no attributes, so loadSubDept adds no groups anywhere in this combo tree.
  	    loadSubDept(vo ,allDeptList);
  	    
		list.add(vo);
		
  		// With showRoot false the root is dropped and its children returned; that value is null
  		// when no top-level departments exist, since loadSubDept sets children only when it finds
  		// some.
  		if(showRoot!=null&&!showRoot)
  		{
  			return vo.getChildren();
  		}
  		
  		return list;
  	}
  	
  	/**
  	 * Fills parentNode's children depth-first from allDeptList, and runs one group query per
  	 * visited node only when that node's showGroup attribute is "1".
  	 */
  	private void loadSubDept(TreeVO parentNode,List <Dept> allDeptList)
	{
  		//1、获取当前节点下的部门
  		List <Dept> deptList =allDeptList.stream().filter(v->v.getParentId().longValue()==parentNode.getId().longValue()).collect(Collectors.toList());
			
		// Groups and departments share this one list, groups added first, so a department's groups
		// are listed before its subdepartments.
		List<TreeVO> childrenList=new ArrayList <TreeVO>();
		
		//2、加载当前节点下的分组
	    if(parentNode.getAttributes()!=null&&"1".equals(StringUtil.nullToEmpty(parentNode.getAttributes().get("showGroup"))))
	    {
	    	QueryWrapper <Group> queryGroupWrapper = new QueryWrapper<>();
	    	queryGroupWrapper.eq("group_dept_id", parentNode.getId());
	    	List <Group> groupList = groupService.list(queryGroupWrapper);
			if (groupList != null && groupList.size() > 0)
			{
				for (Group group : groupList)
				{
					TreeVO vo = new TreeVO();
					vo.setId(group.getGroupId());
					vo.setText(group.getGroupName());
					Map <String, Object> attributes = new HashMap <String, Object>();
					attributes.put("sortNum", group.getSortNum());
					attributes.put("nodeStyle", "group");
				    vo.setAttributes(attributes);
				    vo.setIconCls("fa fa-group");
					vo.setState("open");
					childrenList.add(vo);
				}
				// Set here as well so a node with groups but no subdepartments still shows them;
				// the department branch below sets the same list again.
				parentNode.setChildren(childrenList);
			}
	    }
		
		//3、加载当前节点下的部门
		if(deptList.size()>0)
		{
			for (Dept dept : deptList)
			{
				TreeVO vo = new TreeVO();
				vo.setId(dept.getDeptId());
				vo.setText(dept.getDeptName());
				Map <String, Object> attributes = new HashMap <String, Object>();
				attributes.put("sortNum", dept.getSortNum());
				attributes.put("nodeStyle", "dept");
			    
			    if(parentNode.getAttributes()!=null)
			    {
			    	// Copying showGroup to each child makes every level apply the same group rule
			    	// as the root.
			    	attributes.put("showGroup", StringUtil.nullToEmpty(parentNode.getAttributes().get("showGroup")));
			    }
			    vo.setAttributes(attributes);
				String icon = dept.getIcon();
				if (icon != null && !icon.isEmpty()) 
				{
					vo.setIconCls(icon);
				} 
				else 
				{
					 vo.setIconCls("fa fa-address-book");
				}
				vo.setState("open");
				//递归当前部门的子部门
				loadSubDept(vo,allDeptList);
				// A department that received children (groups or subdepartments) is collapsed and
				// a leaf stays open; roots built in listDeptByTree stay open either way.
				if(vo.getChildren()!=null&&vo.getChildren().size()>0)
				{
					vo.setState("closed");
				}
				childrenList.add(vo);
			}
			parentNode.setChildren(childrenList);
		}

	}
    
    
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.SAVE")
    @RequestMapping(value="/saveDept", produces="application/json; charset=utf-8",method=RequestMethod.POST)    
    @ResponseBody
    public Object saveDept(@RequestBody Dept input,HttpServletRequest request)
    {
    	boolean isNew=false;
		// A null id marks an insert: creator fields and a new code are filled in; otherwise only
		// the modify time is set.
		if(input.getDeptId()==null)
		{
			Subject currentUser =  SecurityUtils.getSubject(); 
    		Session session = currentUser.getSession();
    		// The session must hold a User under "user"; the creator id and name come from it.
    		User user = (User)session.getAttribute("user");
    		// The new code is derived from the parent id sent in the request body.
    		input.setDeptCode(getMaxDeptCode(input.getParentId()));
    		input.setCreateTime(new Date());
    		input.setCreateUserId(user.getUserId());
    		input.setCreateUserName(user.getTrueName());
    		
    		isNew=true;
		}
		else
		{
			input.setLastModifyTime(new Date());
			
			// On update, every user in this department gets the new department name copied into
			// its own deptName, one saveUser call each, before the department row is saved.
			QueryWrapper<User> queryWrapper=new QueryWrapper<User>();
			queryWrapper.eq("dept_id", input.getDeptId());
			List<User> userList=userService.list(queryWrapper);
			for(User user:userList)
			{
				user.setDeptName(input.getDeptName());
				userService.saveUser(user);
			}
		}
		
		try
		{
			// A false result yields an error reply, and an exception is logged with its message
			// returned, so the caller gets an AjaxResponse in every case.
			boolean ret=deptService.saveDept(input);
			if(ret)
			{
				// The log entry's operation type depends on whether this call inserted or updated.
				if(isNew)
	      	  	{
	      	  		LogUtils.insertLog("部门管理", OperateType.系统操作_新增.toString(), "新增部门信息", "新增部门信息："+input.getDeptName(), JSONUtil.obj2String(input), request);
	      	  	}
	      	  	else
				{
	      	  		LogUtils.insertLog("部门管理", OperateType.系统操作_修改.toString(), "保存部门信息", "保存部门信息："+input.getDeptName(), JSONUtil.obj2String(input), request);
				}
				
				return new AjaxResponse(input);
			}
			else
			{
				return new AjaxResponse(new ErrorInfo("保存失败！"),false);
			}
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    }
    
    /**
     * Builds the next child code from the code returned by selectMaxDeptCode. Example: for
     * 0001.0009 the prefix becomes "0001." and "0009" strips to 9, giving 0001.0010. With none
     * found it uses the parent's code plus "." and 0001, e.g. 0001.0003.0001; if no parent row
     * exists the result is just 0001.
     */
    public String getMaxDeptCode(Long parentId)
    {
    	String retDeptCode="";
    	String parentDeptCode="";
    	int maxNum=1;
    	
    	String maxDeptCode=deptService.selectMaxDeptCode(parentId);
    	if(maxDeptCode==null||maxDeptCode.isEmpty())
    	{
    		Dept dept=deptService.getById(parentId);
    		if(dept!=null)
    		{
    			parentDeptCode=dept.getDeptCode()+".";
    		}
    	}
    	else
    	{
    		int pos=maxDeptCode.lastIndexOf(".");
    		// A top-level code such as 0005 has no dot, so the prefix stays empty and the whole
    		// code is parsed as the number, giving 0006.
    		if(pos>0)
    		{
    			parentDeptCode=maxDeptCode.substring(0,pos+1);
    			maxDeptCode=maxDeptCode.substring(pos+1,maxDeptCode.length());
    		}
    		maxNum=Integer.parseInt(maxDeptCode.replaceAll("^(0+)", ""))+1;
    	}
    	
    	retDeptCode=parentDeptCode+String.format("%04d", maxNum);
    	
    	return retDeptCode;
    }
    
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.DELETE")
    @RequestMapping(value="/deleteDept", produces="application/json; charset=utf-8",method=RequestMethod.POST)    
    @ResponseBody
    public Object deleteDept(@RequestBody Long deptId,HttpServletRequest request)
    {
        try
		{
        	Dept dept = deptService.getById(deptId);
        	QueryWrapper<Dept> queryWrapper = new QueryWrapper<Dept>();
        	//加入通配符，例如：0001 ：0001.0001 0001.0002等
        	queryWrapper.likeRight("dept_code", dept.getDeptCode());
        	
        	List<Dept> deptAndChirldList=deptService.list(queryWrapper);
        	for(Dept deptAndChirld:deptAndChirldList)
        	{
        		QueryWrapper<User> userQueryWrapper = new QueryWrapper<User>();
        		userQueryWrapper.eq("dept_id", deptAndChirld.getDeptId());
        		List<User> userList=userService.list(userQueryWrapper);
        		// Any user in the department or a descendant stops the delete before anything is
        		// removed, and the reply names the first such department found.
        		if(userList.size()>0)
        		{
        			return new AjaxResponse(new ErrorInfo("删除失败:【"+deptAndChirld.getDeptName()+"】下有未删除的用户，请先删除！"), false);
        		}
        	}
        	
        	boolean ret = deptService.deleteDept(dept);
			if(ret)
			{
				// The log records the deleted department's name with its id as the detail text.
				LogUtils.insertLog("部门管理", OperateType.系统操作_删除.toString(), "删除部门信息", "删除部门信息："+dept.getDeptName(), deptId.toString(), request);
				return new AjaxResponse(true);
			}
			else
			{
				return new AjaxResponse(new ErrorInfo("删除失败！"),false);
			}
			
			
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    }
    
    @RequestMapping("selectDept")
    @RequiresUser
    public ModelAndView selectDept(Long deptId,Boolean multiSelect,Boolean returnIdType,HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	// Defaults: start at root 0, allow multiple selection, and leave returnIdType off.
    	deptId=deptId==null?0L:deptId;
    	multiSelect=multiSelect==null?true:multiSelect;
    	returnIdType=returnIdType==null?false:returnIdType;
        ModelAndView mav = new ModelAndView("management/dept/selectDept");
        mav.addObject("deptId", deptId);
        mav.addObject("multiSelect", multiSelect);
        mav.addObject("returnIdType", returnIdType);
        return mav;
    }
    
    //获取部门信息
  	@RequestMapping("/getDeptInfo")
  	@ResponseBody
  	@RequiresUser
  	public Object getDeptInfo(Long deptId)
  	{
  		// Null or 0 returns null, so the synthetic root id 0 never reaches the database.
  		if(deptId!=null&&deptId!=0)
  		{
  			Dept dept=deptService.getById(deptId);
  		    return dept;
  		}
  		else
  		{
  			return null;
  		}
  	}	
  	
  	//获取部门及其下级部门（或按名称查询的部门），只返回部门编号和名称
  	@RequestMapping("/listDeptByDept")
  	@ResponseBody
  	@RequiresUser
  	public Object listDeptByDept(String deptId,String searchText)
  	{
		Dept dept=deptService.getById(deptId);
		
		QueryWrapper <Dept> queryWrapper = new QueryWrapper<>();
		// Without search text the subtree is selected by code prefix, or an empty list is returned
		// for an unknown id; with search text the id is ignored and names are matched across all
		// departments.
		if(StringUtils.isEmpty(searchText))
		{
			if(dept==null)
			{
				return new ArrayList<Dept>();
			}
			queryWrapper.likeRight("dept_code", dept.getDeptCode());
		}
		else
		{
			queryWrapper.like("dept_name",searchText);
		}
		// The single string orders by parent_id and then sort_num.
		queryWrapper.orderByAsc("parent_id,sort_num");
		// Only these two columns are read, so the returned Dept objects carry just id and name.
		queryWrapper.select("dept_id ,dept_name   ");
		List <Dept> deptList = deptService.list(queryWrapper);
		return deptList;
  	}
  	
  	// 获取用户拥有的部门信息
  		@RequestMapping(value = "/getDeptListByUserId", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
  		@ResponseBody
  		@RequiresUser
  		public Object getDeptListByUserId(Long userId, PagedSortedAndFilteredInputDto pageInput) throws LicenseException
  		{
  			// Page number and page size come from the EasyUI paging input.
  			Page <Dept> page = new Page <Dept>(pageInput.getPage(), pageInput.getRows());
  			QueryWrapper <Dept> query = new QueryWrapper <Dept>();
  			String searchText=pageInput.getSearchText();
  			if(searchText!=null&&!searchText.isEmpty())
  			{
  				query.like("dept_name", searchText);
  			}
  			// Keeps only departments linked to the user through sys_dept_user rows; userId is a
  			// Long, so only a number or the text null is joined into the SQL.
  			query.exists("select 1 from sys_dept_user a where a.dept_id=sys_dept.dept_id and a.user_id="+userId);
  			
  			// 排序
  			String sort = pageInput.getSort();
  			String order = pageInput.getOrder();

  			// 排序字段直接拼入SQL，只接受列名字符
  			if (sort != null && sort.matches("\\w+"))
  			{
  				sort = StringUtil.camel2Underline(sort);// sort首字母大写转为下标分隔形式
  				// Any order other than "desc", including null, sorts ascending.
  				query.orderBy(true, "desc".equals(order) ? false : true, sort);
  			}
  			else
  			{
  				// With no usable sort field, the highest dept_id comes first.
  				query.orderByDesc("dept_id");
  			}
  			
  			IPage <Dept> deptIPage = deptService.page(page, query);
  			DataTableVO <Dept> dto = new DataTableVO <Dept>();
  			// The total and the current page's rows are returned in the total/rows shape the data
  			// grid reads.
  			dto.setTotal(deptIPage.getTotal());
  			dto.setRows(deptIPage.getRecords());

  			return dto;
  		}
  	
}
