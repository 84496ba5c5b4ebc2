/*
 * Issues signed tokens over POST to two kinds of caller: interface accounts matched by app key and
 * secret, and mobile users matched by user name and password. A user login also filters the app
 * modules by each module's mobile permission. That check is asked of the Shiro security manager
 * for the user's principal, not of the current subject. The login then stores the user's roles,
 * group ids, role ids and department map in the current Shiro session, along with the user entity.
 * Each outcome is an AjaxResponse carrying either a view object with the token or an ErrorInfo
 * message.
 */
package com.selvetec.wcp.web.api;

import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.InterfaceAccountVO;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.service.management.InterfaceAccountService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.common.JwtUtils;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.UserVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/token")
public class LoginController {

	@Autowired
	private UserService userService;
	@Autowired
	private InterfaceAccountService interfaceAccountService;
	@Autowired
	private ModuleService moduleService;
	@Autowired
	private DeptService deptService;
	@Autowired
	private GroupUserService groupUserService;
	@Autowired
	private RoleUserService roleUserService;
	
	@RequestMapping(value = "/getToken", method = RequestMethod.POST)
	@ResponseBody
	@SystemLog(moduleName = "账户管理", operateType = OperateType.登录, action = "接口账号获取Token")
	public Object getToken(String appKey, String appSecret, HttpServletRequest request) throws UnsupportedEncodingException {
		// A null account means the app key is unknown; that case is answered by the outer else
		// branch.
		InterfaceAccount account = interfaceAccountService.getByAppKey(appKey);
		if(account != null){
			if(account.getAppSecret().equals(appSecret)){
				InterfaceAccountVO accountVO = new InterfaceAccountVO();
				accountVO.setAppId(account.getAppId());
				accountVO.setAppName(account.getAppName());
				accountVO.setAppKey(account.getAppKey());
				// The token is signed from the appKey request parameter, which at this point
				// equals the stored key it was looked up by.
				accountVO.setToken(JwtUtils.sign(appKey));	
				AjaxResponse ret=new AjaxResponse(true);
				ret.setResult(accountVO);
				return ret;
			}else{
				return new AjaxResponse(new ErrorInfo("接口账号密码错误"),false);
			}
		}else{
			return new AjaxResponse(new ErrorInfo("接口账号不存在"),false);
		}
	}
	
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	@ResponseBody
	@SystemLog(moduleName = "账户管理", operateType = OperateType.登录, action = "移动端登录系统")
	public Object CheckLogin(String userName, String password, HttpServletRequest request) throws UnsupportedEncodingException {
		User user = userService.getUserByName(userName);
		if (user != null) {
			// A null enableLogin counts as enabled; only an explicit 0 blocks. This runs before
			// the password check, so a blocked user gets this message whatever password was sent.
			if (user.getEnableLogin() != null && user.getEnableLogin().equals((byte) 0)) {
				return new AjaxResponse(new ErrorInfo("当前用户不允许登录"),false);
			}
			if (user.getPassword().equals(password)) {
				UserVO userVO = new UserVO();
				userVO.setUserId(user.getUserId());
				userVO.setUserName(user.getUserName());
				userVO.setTrueName(user.getTrueName());
				userVO.setDeptId(user.getDeptId());
				userVO.setDeptName(user.getDeptName());
				userVO.setToken(JwtUtils.sign(userName));
				
				List<Module> moduleList = moduleService.getAppModeule();
				List<Module> appMoList=new ArrayList<Module>();
				//模块启用了移动端权限时，只保留当前用户有权限的模块
				for (Module module : moduleList) {
					// Modules with a null or false flag are always kept. With the flag true, a
					// module is kept only if its permission name is non-empty and granted, so a
					// true flag with an empty name drops the module.
					if(module.getEnableAppPermission()!= null && module.getEnableAppPermission()){
						String permissionName=module.getAppPermissionName();
						if(permissionName != null && !"".equals(permissionName)){
							//移动端登录不登录 Shiro 主体，按该用户的权限判断
							if(SecurityUtils.getSecurityManager().isPermitted(new SimplePrincipalCollection(user.getUserName(), "ShiroDefaultRealm"), permissionName)){
								appMoList.add(module);
							}
						}						
					}else{
						appMoList.add(module);
					}	
				}
				

				userVO.setModuleList(appMoList);
				user.getDeptTree();
				// Hashtable throws NullPointerException on a null key or value, so the user's own
				// dept id and name, and every sub-dept's, must be non-null here.
				Dictionary<Long, String> deptDic = new Hashtable<Long, String>();
				deptDic.put(user.getDeptId(), user.getDeptName());
				List<Dept> deptList = deptService.getSubDeptListByUserId(user.getUserId());
				for(Dept dept : deptList){
					// A sub-dept whose id equals the user's own dept overwrites that entry with
					// the same id.
					deptDic.put(dept.getDeptId(), dept.getDeptName());
				}
				user.setAllDeptInfo(deptDic);
				Set<String> roleSet = userService.getRoles(userName);
				// Each set is written both to the session and to the user entity, which is itself
				// stored in the session further down.
				setSession("roles", roleSet);
				user.setRoles(roleSet);
				List<Long> groupIds = groupUserService.getGroupIdsByUserId(user.getUserId());
				setSession("groupIds", groupIds);
				user.setGroupIds(groupIds);
				List<Long> roleIds = roleUserService.getRoleIdsByUserId(user.getUserId());
				setSession("roleIds", roleIds);
				user.setRoleIds(roleIds);
				// Shiro's getSession() creates a session when none exists, so the attributes above
				// land in a new session on a first login.
				Subject subject = SecurityUtils.getSubject();
				Session session = subject.getSession();
				if (null != session) {
					session.setAttribute("user", user);
				}
				AjaxResponse ret=new AjaxResponse(true);
				ret.setResult(userVO);
				return ret;
			}else{
				// Unknown user names and wrong passwords get the same message.
				return new AjaxResponse(new ErrorInfo("用户名或密码错误"),false);
			}
		}else{
			return new AjaxResponse(new ErrorInfo("用户名或密码错误"),false);
		}
	}

	/**
	 * Writes one attribute to the current subject's session, doing nothing if the subject or
	 * session is null.
	 */
	private void setSession(Object key, Object value) {
		Subject currentUser = SecurityUtils.getSubject();
		if (null != currentUser) {
			Session session = currentUser.getSession();
			if (null != session) {
				session.setAttribute(key, value);
			}
		}
	}
	
}
