/*
 * Spring MVC controller for user management under /management/user: it serves the user pages and
 * the JSON endpoints that create, edit, list and delete users. It also handles avatar and
 * signature uploads, password resets and changes, the login on/off switch, password-expiry checks
 * and extra department memberships. Most handlers take the logged-in User from the Shiro session
 * attribute "user" and pass persistence to UserService and the related services. Plain passwords
 * are hashed with MD5 or SM3, as chosen by SystemConfig's encryption algorithm, before being
 * stored or matched, so a stored hash only matches one made under the same setting. JSON handlers
 * wrap results in AjaxResponse and put an ErrorInfo inside on failure.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.ImageUtil;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.KeywordUtils;
import com.selvetec.wcp.common.LogUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.DeptUser;
import com.selvetec.wcp.data.entity.management.Keyword;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.UserVO;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.DeptUserService;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 用户 前端控制器
 * </p>
 *
 */
@Controller
@RequestMapping("/management/user")
public class UserController {

    /**
     * Does user reads, custom paged queries and saves; saveUser serves both inserts (null userId)
     * and updates throughout this controller.
     */
    @Autowired
    private UserService userService;
    /**
     * Used only after a new user is inserted, to put that user into the default roles.
     */
    @Autowired
    private RoleService roleService;
    /**
     * Looks up departments by id, for the dept code used in list filtering and for department
     * names in messages and log text.
     */
    @Autowired
    private DeptService deptService;
    /**
     * Stores the extra department memberships (dept_id, user_id rows), which are separate from the
     * user's own deptId.
     */
    @Autowired
    private DeptUserService deptUserService;
    /**
     * Together with paramService, maps a classification code through the keyword named "涉密等级" when
     * getUserList is called with a classification.
     */
    @Autowired
    private KeywordService keywordService;
    @Autowired
    private KeywordParamService paramService;
    private static final Logger logger = LoggerFactory.getLogger(UserController.class);

    /**
     * Only renders the user management page; no data is added to the model.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER")
    @RequestMapping(value = {"", "index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/user/index");
        return mav;
    }

    /**
     * Edit form: loads the user when userId is positive, otherwise builds a new User with
     * defaults. The sort number goes one past the department's highest: if the top sort_num in the
     * dept is 7, the new user gets 8; an empty dept or a null/0 top value gives 1.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE")
    @RequestMapping(value = "/editUser")
    public ModelAndView editUser(Long userId, Long deptId) throws Exception{
        ModelAndView mav = new ModelAndView("management/user/editUser");
        User user;
        if(userId != null && userId > 0){
            user = userService.getById(userId);
        }else {
            user = new User();
            Integer sortNum = 1;
            if(deptId != null && deptId > 0) {
                user.setDeptId(deptId);
                List<User> deptUserlist = new ArrayList<>();
                QueryWrapper<User> userQueryWrapper = new QueryWrapper<>();
                // Descending order puts the row with the largest sort_num first, so only element 0
                // is read below.
                userQueryWrapper.eq("dept_id",deptId).orderByDesc("sort_num");
                deptUserlist = userService.list(userQueryWrapper);
                Integer maxSortNum = 0;
                if(deptUserlist.size()>0){
                    maxSortNum = deptUserlist.get(0).getSortNum() == null? 0 : deptUserlist.get(0).getSortNum();
                }
                if(maxSortNum > 0){
                    sortNum = maxSortNum + 1;
                }
            }
            // Defaults for a new user's form: userType 0, login enabled (1), security level 0.
            user.setSortNum(sortNum);
            user.setUserType(0);
            user.setEnableLogin((byte)1);
            user.setSecurityLevel(0);
        }
        mav.addObject("user", user);
        // Lets the view know whether three-member management is switched on.
        mav.addObject("enableThreeMember", SystemConfig.getInstance().getEnableThreeMemberManagement());
        return mav;
    }

    /**
     * Avatar upload: checks the extension against an image whitelist, stores the file under the
     * web app's real path upload/userAvatar with a generated name, and returns the relative URL
     * under the map key "fileName". Example: "Me.PNG" gives ext ".PNG", "png" passes the check,
     * the file is saved as "<id>.PNG" and the response holds "upload/userAvatar/<id>.PNG".
     */
    @RequestMapping("/uploadUserAvatar")
    @ResponseBody
    @RequiresUser
    public Object uploadUserAvatar(@RequestParam("file") CommonsMultipartFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String fileName = file.getOriginalFilename();
        String returnUrl = "upload/userAvatar/";
        String path = request.getSession().getServletContext().getRealPath("upload/userAvatar");
        // The extension keeps its dot and is taken after the last dot ("a.tar.gz" gives ".gz"); a
        // name with no dot gives "", which is rejected below.
        String fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());

        String imgFileExtensions = "gif,jpg,jpeg,bmp,png";
        // substring(1) drops the dot and toLowerCase makes the match case-insensitive; an empty
        // extension is tested first so substring(1) never runs on "".
        if(fileExt.isEmpty() || !Arrays.asList(imgFileExtensions.split(",")).contains(fileExt.substring(1).toLowerCase())){
            return new AjaxResponse(new ErrorInfo("头像文件格式错误"), false);
        }
        // The client's file name is replaced by a generated id so stored names don't collide; only
        // the original extension, case unchanged, is kept.
        fileName = IdGenerater.getId() + fileExt;

        File fileFolder = new File(path);
        // Creates the folder on the first upload, when it does not yet exist.
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }
        File targetFile = new File(fileFolder, fileName);

        // Transfer failures come back as an error response with the exception message rather than
        // being thrown.
        try {
            file.transferTo(targetFile);
            String url = returnUrl + fileName;
            Map<String,String> map = new HashMap<>();
            map.put("fileName",url);
            return new AjaxResponse(map);
        } catch (Exception e) {
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Signature page: with no session user it shows the error view asking for a fresh login.
     * Otherwise it reloads the user from the service so the latest stored signature URL is shown;
     * null becomes "".
     */
    @RequestMapping(value = "/editUserSignature")
    public ModelAndView editUserSignature() throws Exception{
        ModelAndView mav = new ModelAndView("management/user/editUserSignature");
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        if (user == null) {
            mav.setViewName("error");
            mav.addObject("errorMessage","参数错误");
            mav.addObject("errorDetailMessage","请重新登录");
            return mav;
        }
        User userInof = userService.getUserById(user.getUserId());
        mav.addObject("signatureUrl", StringUtil.nullToEmpty(userInof.getUserSignatureUrl()));
        return mav;
    }

    /**
     * Sets only the signature URL: every other field in the body is ignored. The user is reloaded
     * by the session user's id and saved, so the change lands on the logged-in account.
     */
    @RequestMapping(value = "/saveUserSignature", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveUserSignature(@RequestBody User input){
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            if (user == null) {
                return new AjaxResponse(new ErrorInfo("请重新登录"), false);
            }
            User userUpd = userService.getUserById(user.getUserId());
            userUpd.setUserSignatureUrl(input.getUserSignatureUrl());
            userService.saveUser(userUpd);
            return new AjaxResponse("");
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Same flow as uploadUserAvatar, but files go to upload/userSignature and the returned URL has
     * that prefix.
     */
    @RequestMapping("/uploadUserSignature")
    @ResponseBody
    @RequiresUser
    public Object uploadUserSignature(@RequestParam("file") CommonsMultipartFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String fileName = file.getOriginalFilename();
        String returnUrl = "upload/userSignature/";
        String path = request.getSession().getServletContext().getRealPath("upload/userSignature");
        String fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());

        String imgFileExtensions = "gif,jpg,jpeg,bmp,png";
        if(fileExt.isEmpty() || !Arrays.asList(imgFileExtensions.split(",")).contains(fileExt.substring(1).toLowerCase())){
            return new AjaxResponse(new ErrorInfo("签名文件格式错误"), false);
        }
        fileName = IdGenerater.getId() + fileExt;

        File fileFolder = new File(path);
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }
        File targetFile = new File(fileFolder, fileName);

        try {
            file.transferTo(targetFile);
            String url = returnUrl + fileName;
            Map<String,String> map = new HashMap<>();
            map.put("fileName",url);
            return new AjaxResponse(map);
        } catch (Exception e) {
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Create or update a user from the form. A non-empty password is hashed first; an empty or
     * missing one is set to null, so no plain text reaches saveUser. A null userId means insert.
     * The user name must be unique: for inserts against all rows, for updates against all rows
     * except this user's own.
     */
    @RequestMapping(value = "/saveUser", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE")
    public Object saveUser(@RequestBody User input, HttpServletRequest request) throws LicenseException {
        SystemConfig systemConfig = SystemConfig.getInstance();
        String password = input.getPassword();
        // 密码加密
        if(password != null && !password.isEmpty()){
            if(systemConfig.getEncryptionAlgorithm().equals("MD5")){
                password = EncryptUtil.getInstance().MD5(password);
            }else{
                password = EncryptUtil.getInstance().sm3(password);
            }
            input.setPassword(password);
        }else{
            input.setPassword(null);
        }

        boolean isNew = false;
        if (input.getUserId() == null) {
            isNew = true;
            // Any existing row with this user_name blocks creation.
            int count = userService.count(new QueryWrapper<User>().eq("user_name", input.getUserName()));
            if (count > 0) {
                return new AjaxResponse(new ErrorInfo("当前用户名已经存在，请修改用户名！"), false);
            }
            // Creator fields come from the session user, which must be present here.
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            input.setCreateTime(new Date());
            input.setCreateUserId(user.getUserId());
            input.setCreateUserName(user.getTrueName());
            // A new user sent without enableLogin defaults to 0 (login disabled), unlike the
            // enabled default editUser puts on its form.
            if(input.getEnableLogin() == null){
                byte enableLogin = 0;
                input.setEnableLogin(enableLogin);
            }
        } else {
            // The ne on user_id leaves the user's own row out, so saving without renaming does not
            // count as a duplicate.
            int count = userService.count(new QueryWrapper<User>().eq("user_name", input.getUserName()).ne("user_id", input.getUserId()));
            if (count > 0) {
                return new AjaxResponse(new ErrorInfo("当前用户名已经存在，请修改用户名！"), false);
            }
            input.setLastModifyTime(new Date());
        }
        try {
            // A false result becomes "保存失败！"; exceptions are logged and their message is returned.
            boolean ret = userService.saveUser(input);
            if (ret) {
                if (isNew) {
                    LogUtils.insertLog("用户管理", OperateType.系统操作_新增.toString(), "新增用户信息", "新增用户【"+input.getTrueAndUserName()+"】信息", JSONUtil.obj2String(input), request);
                    // 当前用户添加到默认角色
                    List<Role> roles = roleService.addUserToDefaultRole(input.getUserId());
                    if(roles != null && roles.size() > 0){
                        // One role-management log entry is written for each default role the user
                        // joined.
                        for(Role role : roles){
                            LogUtils.insertLog("角色管理", OperateType.安全操作_新增.toString(), "增加角色内用户", "增加角色【"+role.getRoleName()+"】内用户："+input.getTrueAndUserName(),"",request);
                        }
                    }

                } else {
                    LogUtils.insertLog("用户管理", OperateType.系统操作_修改.toString(), "修改用户信息", "修改用户【"+input.getTrueAndUserName()+"】信息", JSONUtil.obj2String(input),request);
                }
                // Makes resized copies of the signature image next to the original, only when the
                // file exists and the copy is missing, so existing copies are not rebuilt. The
                // path is the classpath root with its first character and last 16 characters cut
                // off, followed by the signature URL. Any failure here is swallowed, so an insert
                // or update that already succeeded still returns the user.
                try{
                    String nodepath = this.getClass().getClassLoader().getResource("/").getPath();
                    String filePath = nodepath.substring(1,(nodepath.length()-16))+input.getUserSignatureUrl();
                    File file = new File(filePath);
                    if(file.exists()){
                        // Copy names replace the extension: "…/abc.jpg" gives "…/abc_10.png" (size
                        // argument 300) and "…/abc_5.png" (size argument 150).
                        String bigPath = filePath.substring(0,filePath.lastIndexOf("."))+"_10.png";
                        String smallPath = filePath.substring(0,filePath.lastIndexOf("."))+"_5.png";
                        File bigFile = new File(bigPath);
                        if(!bigFile.exists()){
                            ImageUtil.resizeImage(filePath, bigPath,300,null,true,1.0);
                        }
                        File smallFile = new File(smallPath);
                        if(!smallFile.exists()){
                            ImageUtil.resizeImage(filePath, smallPath,150,null,true,1.0);
                        }
                    }
                }catch (Exception e){

                }


                return new AjaxResponse(input);
            }

            return new AjaxResponse(new ErrorInfo("保存失败！"), false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    /**
     * Lets the logged-in user edit their own avatar, true name, employee number, phones and email.
     * The same six fields are written to the session copy and to a freshly loaded database copy.
     */
    @RequestMapping(value = "/saveCurrentUserInfo", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @SystemLog(moduleName = "用户管理", operateType = OperateType.修改, action = "保存当前用户信息")
    public Object saveCurrentUserInfo(@RequestBody User input){

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // @RequiresUser guards this handler; the session attribute is used without a null check.
        User user = (User) session.getAttribute("user");

        user.setUserAvatarUrl(input.getUserAvatarUrl());
        user.setTrueName(input.getTrueName());
        user.setEmployeeNum(input.getEmployeeNum());
        user.setTelphone(input.getTelphone());
        user.setMobilePhone(input.getMobilePhone());
        user.setEmail(input.getEmail());
        // The session copy is changed before the database save, so it shows the new values even if
        // the save then fails.
        session.setAttribute("user", user);

        User userUpd = userService.getUserById(user.getUserId());
        userUpd.setUserAvatarUrl(input.getUserAvatarUrl());
        userUpd.setTrueName(input.getTrueName());
        userUpd.setEmployeeNum(input.getEmployeeNum());
        userUpd.setTelphone(input.getTelphone());
        userUpd.setMobilePhone(input.getMobilePhone());
        userUpd.setEmail(input.getEmail());
        // saveUser evicts the cached user by its name as well
        userUpd.setUserName(user.getUserName());
        userUpd.setLastModifyTime(new Date());

        try {
            boolean ret = userService.saveUser(userUpd);
            if (ret) {
                return new AjaxResponse(true);
            }

            return new AjaxResponse(new ErrorInfo("保存失败！"), false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    /**
     * Builds one parameter map for the mapper queries. Keys are added only when their input is
     * present: deptCode, enableLogin, enableThreeMemberManagement (1), searchText,
     * classificationCode, sort/order and, when paging, currIndex/pageSize. Returns a DataTableVO
     * with total and rows.
     */
    @RequestMapping("/getUserList")
    @ResponseBody
    @RequiresUser
    public Object getUserList(Long deptId, PagedSortedAndFilteredInputDto pageInput, String classification, String classificationCode, Integer enableLogin) throws LicenseException {
        Map<String,Object> map = new HashMap<>();
        if(deptId != null) {
            // The dept is filtered by its code rather than its id, and it must exist for
            // getDeptCode to succeed.
            Dept dept = deptService.getById(deptId);
            map.put("deptCode",dept.getDeptCode());
        }

        if(enableLogin != null){
            map.put("enableLogin",enableLogin);
        }

        if(SystemConfig.getInstance().getEnableThreeMemberManagement()){
            map.put("enableThreeMemberManagement",1);
        }

        String searchText = pageInput.getSearchText();
        if (searchText != null && !searchText.isEmpty()) {
            map.put("searchText", searchText);
        }

        // When classification is given, classificationCode is read as a param key of the "涉密等级"
        // keyword and replaced by that param's value. If the keyword or param is missing, the raw
        // code is used as is.
        if(!StringUtils.isEmpty(classification)){
            Keyword keyWord = keywordService.getByKeywordName("涉密等级");
            if(keyWord != null){
                KeywordParam keywordParam = paramService.getKeywordParam(keyWord.getKeywordId(), classificationCode);
                if(keywordParam != null){
                    classificationCode = keywordParam.getParamValue();
                }
            }

        }
        if(!StringUtils.isEmpty(classificationCode)){
            map.put("classificationCode",classificationCode);
        }

        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        // The sort field goes through StringUtil.camel2Underline before reaching the query; order
        // is added only together with a sort.
        if (sort != null && !sort.isEmpty()) {
            sort = StringUtil.camel2Underline(sort);
            map.put("sort",sort);
            map.put("order",order);
        }
        DataTableVO<User> dto = new DataTableVO<User>();
        // Paging needs both page and rows to be nonzero; the offset is (page − 1) × rows, so page
        // 3 with 20 rows gives currIndex 40. Otherwise every matching user is returned.
        if(pageInput.getPage() != 0 && pageInput.getRows() != 0){
            int currPage = pageInput.getPage();
            int pageSize = pageInput.getRows();
            map.put("currIndex",(currPage - 1) * pageSize);
            map.put("pageSize",pageSize);

            List<User> list = userService.selectUserPage(map);
            // getDeptTree is called on each row only for its effect on the entity; its return
            // value is discarded.
            list.stream().forEach(user -> user.getDeptTree());
            Integer count = userService.selectUserCount(map);

            dto.setTotal(count);
            dto.setRows(list);

        }else {
            List<User> list = userService.selectUserList(map);
            list.stream().forEach(user -> user.getDeptTree());
            SystemConfig config = SystemConfig.getInstance();
            // Only the unpaged branch appends the security name from KeywordUtils to trueName, and
            // only when user classification is on.
            if(config.getEnableUserClassification()){
                for(User user : list){
                    user.setTrueName(user.getTrueName()+ KeywordUtils.getSecurityNameByUserId(user.getUserId()));
                }
            }

            // Without paging the total is just the size of the returned list.
            dto.setTotal(list.size());
            dto.setRows(list);
        }

        return dto;
    }

    /**
     * Deletes users by id strings, parsed with Long.parseLong; a bad id ends up in the catch as an
     * error response. Under three-member management it stops at the first user found among the
     * system, security or audit admin ids. Users earlier in the list have already been deleted by
     * then.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.DELETE")
	@RequestMapping(value = "/deleteUser", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	public Object deleteUser(@RequestBody ArrayList<String> idList, HttpServletRequest request) {
		try {
			boolean ret = false;
			for(String userId : idList){
				User user = userService.getUserById(Long.parseLong(userId));
				SystemConfig systemConfig = SystemConfig.getInstance();
				if(systemConfig.getEnableThreeMemberManagement() != null && systemConfig.getEnableThreeMemberManagement()){
					// The user's id is checked as a string against each configured admin id
					// collection, in the order system, security, audit.
					if(systemConfig.getSystemAdminIds().contains(user.getUserId().toString())){
						return new AjaxResponse(new ErrorInfo(user.getTrueName()+"是三员管理中的系统管理员，不能被删除！"), false);
					}else if(systemConfig.getSecurityAdminIds().contains(user.getUserId().toString())){
						return new AjaxResponse(new ErrorInfo(user.getTrueName()+"是三员管理中的安全管理员，不能被删除！"), false);
					}else if(systemConfig.getAuditAdminIds().contains(user.getUserId().toString())){
						return new AjaxResponse(new ErrorInfo(user.getTrueName()+"是三员管理中的审计管理员，不能被删除！"), false);
					}
				}
				// ret is overwritten on each pass, so only the last delete's result decides
				// success.
				ret = userService.deleteUser(user);
				LogUtils.insertLog("用户管理", OperateType.系统操作_删除.toString(), "删除用户信息", "删除用户"+user.getTrueAndUserName()+"信息", user.toString(),request);
			}

			if (ret) {
				return new AjaxResponse(true);
			}

			return new AjaxResponse(new ErrorInfo("删除失败！"), false);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

    /**
     * User picker page. Null flags become defaults: deptId 0, multiSelect true, the others false.
     * selectDept is forced on when pickRangeType is empty. selectFrame is not a handler parameter,
     * so it is read from the current request through RequestContextHolder, with "0" as the
     * default.
     */
    @RequestMapping("selectUser")
    @RequiresUser
    public ModelAndView selectUser(Long deptId, Boolean multiSelect, Boolean returnIdType, Boolean selectDept, Boolean selectGroup, Boolean selectRole, String pickRangeType, String pickRangeId, String classification, String classificationCode) throws Exception {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String selectFrame = StringUtil.nullToStr(request.getParameter("selectFrame"),"0");
        deptId = deptId == null?0L:deptId;
        multiSelect = multiSelect == null?true:multiSelect;
        returnIdType = returnIdType == null?false:returnIdType;
        selectDept = selectDept == null?false:selectDept;
        selectGroup = selectGroup == null?false:selectGroup;
        selectRole = selectRole == null?false:selectRole;

        ModelAndView mav = new ModelAndView("management/user/selectUser");
        if(StringUtils.isEmpty(pickRangeType)){
            selectDept = true;
        }

        mav.addObject("deptId",deptId);
        mav.addObject("multiSelect",multiSelect);
        mav.addObject("returnIdType",returnIdType);
        mav.addObject("selectDept",selectDept);
        mav.addObject("selectGroup",selectGroup);
        mav.addObject("selectRole",selectRole);

        mav.addObject("pickRangeType",pickRangeType);
        mav.addObject("pickRangeId",pickRangeId);

        mav.addObject("classification",classification);
        mav.addObject("classificationCode",classificationCode);

        mav.addObject("selectFrame",selectFrame);

        return mav;
    }

    /**
     * Password change page. It adds the strength rules when they are enabled and works out type
     * when the caller gave none: "0" normal, "1" about to expire, "2" expired. A given type and
     * day are passed through unchanged.
     */
    @RequestMapping("updatePasswordIndex")
    @RequiresUser
    public ModelAndView updatePasswordIndex(String type, String day) throws LicenseException {
        ModelAndView mav = new ModelAndView("management/user/updatePassword");
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        //判断密码是否符合规范
        SystemConfig config = SystemConfig.getInstance();
        boolean passwordStrength = config.getEnablePasswordStrength();
        if (passwordStrength){
            int passwordMinLength = config.getPasswordMinLength();
            String passwordCombination = config.getPasswordCombination();
            mav.addObject("passwordMinLength",passwordMinLength);
            mav.addObject("passwordCombination",passwordCombination);
        }
        //判断密码过期
        if (StringUtils.isEmpty(type)) {
            boolean passwordExpired = config.getEnablePasswordExpired();
            int passwordExpiredDays = config.getPasswordExpiredDays();
            try {
                // Spring's StringUtils.isEmpty(Object) is true for null, so a user whose password
                // date was never set counts as expired.
                if (passwordExpired && passwordExpiredDays > 0 && StringUtils.isEmpty(user.getPasswordModifyDate())) {
                    //已过期
                    type = "2";
                } else if (passwordExpired && passwordExpiredDays > 0) {
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, so both
                    // dates are midnights and the difference counts whole calendar days.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    //修改时间
                    Date passwordModifyDate = user.getPasswordModifyDate();

                    //修改时间String类型
                    String passwordModifyTimeStr = formatter.format(passwordModifyDate);

                    //String 类型转date类型
                    Date date = formatter.parse(passwordModifyTimeStr);

                    //通过getTime()转换为毫秒
                    //将毫秒换算成天
                    long time = date.getTime() + passwordExpiredDays * 24 * 60 * 60 * 1000L;     //密码到期时间
                    Date da = new Date();
                    String daStr = formatter.format(da);
                    Date de = formatter.parse(daStr);
                    long deTime = de.getTime();         //当前时间
                    //(密码到期时间-当前时间)/单位的毫秒
                    long days = (time - deTime) / (1000 * 60 * 60 * 24L);     //两时间得到相差的天数
                    // Example with 90 expiry days and 7 due days, modified on day D: today D+80
                    // gives days 10 and type "0"; D+85 gives 5 and "1"; D+90 gives 0 and "2".
                    int passwordExpiredDueDays = config.getPasswordExpiredDueDays();
                    if (days > passwordExpiredDueDays) {
						//密码正常
                        type = "0";
                    }
                    if (days <= passwordExpiredDueDays && days > 0) {
                    	//密码快到期
                        type = "1";
                    }
                    if (days < passwordExpiredDueDays && days <= 0) {
                    	//已过期
                        type = "2";
                    }
                } else {
					//密码正常
                    type = "0";
                }
            } catch (Exception e){
                logger.error(e.getMessage(), e);
                //密码正常
                type = "0";
            }
        }
        mav.addObject("passwordStrength", passwordStrength);
        mav.addObject("type",type);
        mav.addObject("day",day);
        mav.addObject("user", user);
        return mav;
    }

    /**
     * Changes the logged-in user's password. Old and new values are hashed with the same algorithm
     * and compared as hashes. The old hash must match a row with the session user's name. On
     * success the new hash is stored and both lastModifyTime and passwordModifyDate are set.
     */
    @RequestMapping(value = "/updatePassword", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object updatePassword(@RequestBody UserVO uservo,HttpServletRequest request) throws LicenseException {
        SystemConfig systemConfig = SystemConfig.getInstance();
        String password = uservo.getPassword();
        // 密码加密
        if(password != null && !password.isEmpty()){
            if(systemConfig.getEncryptionAlgorithm().equals("MD5")){
                password = EncryptUtil.getInstance().MD5(password);
            }else{
                password = EncryptUtil.getInstance().sm3(password);
            }
            uservo.setPassword(password);
        }
        String newPassword = uservo.getNewPassword();
        if(!StringUtils.isEmpty(newPassword)){
            if(systemConfig.getEncryptionAlgorithm().equals("MD5")){
                newPassword = EncryptUtil.getInstance().MD5(newPassword);
            }else{
                newPassword = EncryptUtil.getInstance().sm3(newPassword);
            }
            uservo.setNewPassword(newPassword);
        }
        // The comparison runs after hashing; a non-empty old and new password hash the same only
        // when the plain texts are equal.
        if (newPassword.equals(password)) {
            return new AjaxResponse(new ErrorInfo("新旧密码不能一致！"), false);
        }
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User nowUser = (User) session.getAttribute("user");
        QueryWrapper<User> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_name", nowUser.getUserName());
        queryWrapper.eq("password", password);
        // No row for this name and hash means the old password is wrong.
        User user = userService.getOne(queryWrapper);
        if (user != null) {
            user.setPassword(newPassword);
            user.setLastModifyTime(new Date());
            user.setPasswordModifyDate(new Date());
            try {
                boolean ret = userService.saveUser(user);
                if (ret) {
                    LogUtils.insertLog("用户管理", OperateType.系统操作_修改.toString(), "修改用户密码", "修改用户【"+user.getTrueAndUserName()+"】密码", "", request);
                    return new AjaxResponse(true);
                }
                return new AjaxResponse(new ErrorInfo("修改失败！"), false);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
            }
        } else {
            return new AjaxResponse(new ErrorInfo("旧密码错误！"), false);
        }



    }

    /**
     * Sets one password for every user in idList. The value is hashed once, then each user is
     * saved on its own. A failure is added to the message as "<trueName>修改密码异常<msg>;" and the loop
     * goes on, so the others still get the password. Ids with no matching row are skipped without
     * notice.
     */
    @RequestMapping(value = "/initPassword", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE")
    public Object initPassword(@RequestBody ArrayList<String> idList,String value,HttpServletRequest request) throws LicenseException {
        String password = "";
        if(value != null && !value.isEmpty()){
            if(SystemConfig.getInstance().getEncryptionAlgorithm().equals("MD5")){
                password = EncryptUtil.getInstance().MD5(value);
            }else{
                password = EncryptUtil.getInstance().sm3(value);
            }

            List<User> userList = userService.list(new QueryWrapper<User>().in("user_id", idList));

            String errorInfo = "";
            for(User user : userList){
                try {
                    user.setPassword(password);
                    user.setLastModifyTime(new Date());
                    // Setting passwordModifyDate also clears the forced-change state checked by
                    // forceModifyPassword.
                    user.setPasswordModifyDate(new Date());
                    userService.saveUser(user);
                    // Each user's log entry carries the whole idList as its detail.
                    LogUtils.insertLog("用户管理", OperateType.系统操作_修改.toString(), "初始化用户密码", "初始化用户【"+user.getTrueAndUserName()+"】密码", JSONUtil.obj2String(idList), request);
                } catch (Exception ex) {
                    errorInfo += user.getTrueName()+"修改密码异常"+ex.getMessage() + ";";
                }
            }
            if(StringUtils.isEmpty(errorInfo)){
                return new AjaxResponse(true);
            }
            return new AjaxResponse(new ErrorInfo(errorInfo), false);
        }else{
            return new AjaxResponse(new ErrorInfo("密码不能为空"), false);
        }
    }

    /**
     * Switches login: null becomes 1, 0 becomes 1, and any other value becomes 0 (1 or 2 both give
     * 0). The log text says "禁止登录" when the new value is 0 and "允许登录" otherwise.
     */
    @RequestMapping(value = "/changeLoginPower", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.LOGINPOWERSET")
    @SystemLog(moduleName = "用户管理", operateType = OperateType.安全操作_修改, action = "修改用户登录权限")
    public Object changeLoginPower(Long userId, HttpServletRequest request){
        User user = userService.getUserById(userId);
        String state = "允许登录";
        if(user.getEnableLogin() == null){
            user.setEnableLogin((byte)1);
        }else{
            user.setEnableLogin((byte)(user.getEnableLogin() == 0 ? 1 : 0));
        }
        if(user.getEnableLogin() == 0){
            state = "禁止登录";
        }
        boolean ret = userService.saveUser(user);
        if (ret) {
            LogUtils.insertLog("用户管理", OperateType.系统操作_修改.toString(), "修改用户登录权限", "修改用户【"+user.getTrueAndUserName()+"】登录权限为"+state, userId.toString(), request);
            return new AjaxResponse(true);
        }
        return new AjaxResponse(new ErrorInfo("用户登录状态修改失败！"), false);

    }

    /**
     * JSON form of the expiry check in updatePasswordIndex. It returns a map with "mag" (0 normal,
     * 1 about to expire with "day" holding the days left, 2 expired), or the string "0" when
     * expiry checking is off. Errors give an AjaxResponse error.
     */
    @RequestMapping("passwordExpired")
    @ResponseBody
    @RequiresUser
    public Object passwordExpired() throws LicenseException {
        //判断密码是否过期
        SystemConfig config = SystemConfig.getInstance();
        boolean passwordExpired = config.getEnablePasswordExpired();
        int passwordExpiredDays = config.getPasswordExpiredDays();
        try {
            if (passwordExpired && passwordExpiredDays > 0) {
                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                User user = (User) session.getAttribute("user");
                Map<String, Object> map = new HashMap<>();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                //修改时间
                Date passwordModifyDate = user.getPasswordModifyDate();
                // A null password date returns mag 2 at once, the same rule updatePasswordIndex
                // follows.
                if (StringUtils.isEmpty(passwordModifyDate)) {
                    map.put("mag", 2);
                    return map;
                }
                //修改时间String类型
                String passwordModifyTimeStr = formatter.format(passwordModifyDate);

                //String 类型转date类型
                Date date = formatter.parse(passwordModifyTimeStr);

                //通过getTime()转换为毫秒
                //将毫秒换算成天
                long time = date.getTime() + passwordExpiredDays * 24 * 60 * 60 * 1000L;     //密码到期时间
                Date da = new Date();
                String daStr = formatter.format(da);
                Date de = formatter.parse(daStr);
                long deTime = de.getTime();         //当前时间
                //(密码到期时间-当前时间)/单位的毫秒
                long days = (time - deTime) / (1000 * 60 * 60 * 24L);     //两时间得到相差的天数
                // With 7 due days: days 10 gives mag 0; days 3 gives mag 1 and day 3; days 0 or
                // less fails both checks below and ends as mag 2.
                int passwordExpiredDueDays = config.getPasswordExpiredDueDays();
                if (days > passwordExpiredDueDays) {
                    //密码正常
                    map.put("mag", 0);
                    return map;
                }
                if (days <= passwordExpiredDueDays && days > 0) {
                    //密码快到期
                    map.put("mag", 1);
                    map.put("day", days);
                    return map;
                }
                if (days >= passwordExpiredDueDays || days > 0) {
                    return "0";
                }
                //密码已过期
                map.put("mag", 2);
                return map;
            } else {
                //密码正常
                return "0";
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Returns "1" only when forced change is enabled and the session user's passwordModifyDate is
     * null; otherwise "0". Once updatePassword or initPassword sets the date, the answer becomes
     * "0".
     */
    @RequestMapping("forceModifyPassword")
    @ResponseBody
    @RequiresUser
    public Object forceModifyPassword() throws LicenseException {
        //判断是否需要强制修改密码
        SystemConfig config = SystemConfig.getInstance();
        try {
            boolean forceModifyPassword = config.getEnableForceModifyPassword();
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            //修改时间
            Date passwordModifyDate = user.getPasswordModifyDate();
            if (forceModifyPassword && StringUtils.isEmpty(passwordModifyDate)) {
                //需要修改密码
                return "1";
            } else {
                //无需修改密码
                return "0";
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Adds the user to extra departments. The user's own dept and depts that already have a
     * DeptUser row are not inserted; their names go into the error message. Other depts in the
     * same request are still saved, with sortNum 999 and the session user as creator. If any name
     * was collected, the response is a failure and no log entry is written.
     */
    @RequestMapping(value = "/addUserToDepts", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE")
    public Object addUserToDepts(Long userId, @RequestBody ArrayList<Long> deptIdList, HttpServletRequest request){
        String errorMsg = "";
        User u = userService.getUserById(userId);
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        try {
            String deptNames = "";
            for(Long deptId : deptIdList){
                // The user's own department is recorded as a duplicate, using the user's deptName.
                if(deptId.equals(u.getDeptId())){
                    errorMsg += u.getDeptName()+"已存在,";
                    continue;
                }
                DeptUser deptUser = new DeptUser();
                deptUser.setDeptId(deptId);
                deptUser.setUserId(userId);
                deptUser.setCreateUserId(user.getUserId());
                deptUser.setCreateUserName(user.getTrueName());
                deptUser.setCreateTime(new Date());
                deptUser.setSortNum(999);
                QueryWrapper<DeptUser> query = new QueryWrapper<>();
                query.eq("dept_id",deptId).eq("user_id",userId);
                // The insert happens only when no row exists yet for this (dept_id, user_id) pair.
                List<DeptUser> deptUserList = deptUserService.list(query);
                if(deptUserList.size() == 0){
                    Dept dept = deptService.getById(deptId);
                    deptNames += dept.getDeptName()+",";
                    deptUserService.saveOrUpdate(deptUser);
                } else {
                    Dept dept = deptService.getById(deptId);
                    errorMsg += dept.getDeptName()+"已存在,";
                }
            }
            if (!"".equals(errorMsg)) {
                return new AjaxResponse(new ErrorInfo(errorMsg + "请勿选择！"), false);
            }
            LogUtils.insertLog("用户管理", OperateType.系统操作_修改.toString(), "添加用户到部门", "增加用户【"+u.getTrueAndUserName()+"】部门："+deptNames, JSONUtil.obj2String(deptIdList),request);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Removes the user's membership rows for the given depts in one delete. ret is false when
     * nothing was removed, which gives "删除失败！". The logged department names come from the
     * requested ids, not from the rows that were actually removed.
     */
    @RequestMapping(value = "/deleteUserDepts", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE")
    public Object deleteUserDepts(Long userId, @RequestBody ArrayList<Long> deptIdList, HttpServletRequest request){

        try {
            QueryWrapper<DeptUser> queryWrapper = new QueryWrapper<DeptUser>();
            queryWrapper.eq("user_id", userId);
            queryWrapper.in("dept_id", deptIdList);
            User user = userService.getUserById(userId);
            boolean ret = deptUserService.remove(queryWrapper);
            String deptNames = "";
            for(Long deptId : deptIdList){
                Dept dept = deptService.getById(deptId);
                deptNames += dept.getDeptName()+",";
            }
            if (ret) {
                LogUtils.insertLog("用户管理", OperateType.系统操作_删除.toString(), "删除用户的部门", "删除用户【"+user.getTrueAndUserName()+"】的部门："+deptNames, JSONUtil.obj2String(deptIdList),request);
                return new AjaxResponse(true);
            }
            return new AjaxResponse(new ErrorInfo("删除失败！"), false);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

}
