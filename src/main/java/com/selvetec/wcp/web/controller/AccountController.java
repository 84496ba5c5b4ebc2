/*
 * Serves the login page, the JSON login action and logout under /account. loginIn runs its checks
 * in order: optional captcha, user existence, optional IP allow-list, then Shiro password login.
 * Each failure is logged through LogUtils and answered with a failed AjaxResponse. On success the
 * controller collects the user's department names, roles, group ids and role ids, sets them on the
 * User and in the Shiro session, and returns a target URL limited to site-local paths. TokenFilter
 * and DesktopController read the session "user" attribute written here.
 */
package com.selvetec.wcp.web.controller;

import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.LogUtils;
import com.selvetec.wcp.common.NetUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.OnlineUserService;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.LoginInDto;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.ExcessiveAttemptsException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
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
@RequestMapping("/account")
public class AccountController {
    @Autowired
    private UserService userService;

    @Autowired
    private DeptService deptService;

    @Autowired
    private GroupUserService groupUserService;

    @Autowired
    private RoleUserService roleUserService;

    /**
     * Supplies the online-user count shown on the login page.
     */
    @Autowired
    private OnlineUserService onlineUserService;

    private static final Logger logger = LoggerFactory.getLogger(AccountController.class);


    @RequestMapping("/login")
    public ModelAndView login(String resultUrl) throws Exception {

        // The view name is "account/" plus the configured login view name, or "account/login" when
        // that name is null or empty. For example, a configured "login2" gives "account/login2".
        SystemConfig config = SystemConfig.getInstance();
        String viewName = "account/";
        if (config.getLoginViewName() != null && !"".equals(config.getLoginViewName())) {
            viewName += config.getLoginViewName();
        } else {
            viewName += "login";
        }
        ModelAndView mav = new ModelAndView(viewName);
        mav.addObject("systemConfig", config);
        // resultUrl is passed through to the view unchanged.
        mav.addObject("resultUrl", resultUrl);
        mav.addObject("onlineUserCount", onlineUserService.getOnlineUserCount());
        return mav;
    }

    @RequestMapping(value = "/loginIn", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    public Object loginIn(@RequestBody LoginInDto dto, HttpServletRequest request) throws LicenseException {
        Subject subject = SecurityUtils.getSubject();
        // The user is fetched before the captcha check, but a null user is handled only
        // afterwards, so a wrong captcha is reported first.
        User user = userService.getUserByName(dto.getUserName());
        SystemConfig config = SystemConfig.getInstance();
        String operateType = "登录";
        String moduleName = "账户管理";


        // region 验证码校验
        if (config.getEnableLoginVerificationCode()) {
            // The code is compared case-insensitively with the session "checkcode". A missing
            // server-side code fails the check.
            String serverCheckcode = (String) request.getSession().getAttribute("checkcode");
            if (serverCheckcode == null || !serverCheckcode.equalsIgnoreCase(dto.getValidateCode())) {
                return new AjaxResponse(new ErrorInfo("验证码错误！"), false);
            } else {
                // After a match the session code is replaced, so the same code no longer matches
                // on a later attempt.
                String random = DrawImage.generateRandomCode(config);
                request.getSession().setAttribute("checkcode", random);
            }
        }

        // endregion


        if (user == null) {
            // The text is the same as for a bad password below, so the reply does not distinguish
            // an unknown name from a wrong password.
            ErrorInfo errorInfo = new ErrorInfo("用户名或密码错误，请重新输入！");
            // This uses the log overload without a user, since none was found.
            LogUtils.insertLog(moduleName, operateType, "登录失败", errorInfo.getMessage() + "账号名：" + dto.getUserName(), loginLogParams(dto), request);
            return new AjaxResponse(errorInfo, false);
        }

        // region IP验证
        if (config.getEnableLoginIpVerification()) {
            // The client address as reported by NetUtil must be contained in the user's allowed
            // login IPs.
            String ip = NetUtil.getIpAddr(request);
            if (!user.getAllowLoginIps().contains(ip)) {
                ErrorInfo errorInfo = new ErrorInfo("IP地址不合法！");
                LogUtils.insertLog(moduleName, operateType, "登录失败", errorInfo.getMessage(), loginLogParams(dto), user, request);
                return new AjaxResponse(errorInfo, false);
            }
        }
        // endregion

        UsernamePasswordToken token = new UsernamePasswordToken(dto.getUserName(), dto.getPassword());
        token.setRememberMe(dto.getRememberMe());
        try {
            // The Shiro realm checks the password. Only the three exception types below are mapped
            // to messages. Any other AuthenticationException propagates out of this method.
            subject.login(token);
            LogUtils.insertLog(moduleName, operateType, "登录系统", "", loginLogParams(dto), user, request);
        } catch (DisabledAccountException e) {
            ErrorInfo errorInfo = new ErrorInfo("该账号不允许登录！");
            LogUtils.insertLog(moduleName, operateType, "登录失败", errorInfo.getMessage(), loginLogParams(dto), user, request);
            return new AjaxResponse(errorInfo, false);
        } catch (UnknownAccountException | IncorrectCredentialsException e) {
            ErrorInfo errorInfo = new ErrorInfo("用户名或密码错误，请重新输入！");
            LogUtils.insertLog(moduleName, operateType, "登录失败", errorInfo.getMessage(), loginLogParams(dto), user, request);
            return new AjaxResponse(errorInfo, false);
        } catch (ExcessiveAttemptsException e) {
            // The lock time comes from configuration and is shown in minutes.
            ErrorInfo errorInfo = new ErrorInfo("尝试登录次数过多，请等候" + config.getLockLoginTime() + "分钟再试！");
            LogUtils.insertLog(moduleName, operateType, "登录失败", errorInfo.getMessage(), loginLogParams(dto), user, request);
            return new AjaxResponse(errorInfo, false);
        }

        user.getDeptTree();
        // Hashtable throws NullPointerException on a null key or value, so the user's department
        // id and name must both be set.
        Dictionary<Long, String> deptDic = new Hashtable<>();
        deptDic.put(user.getDeptId(), user.getDeptName());

        List<Dept> deptList = deptService.getSubDeptListByUserId(user.getUserId());
        for (Dept dept : deptList) {
            // Sub-department entries overwrite the user's own department if their ids coincide.
            deptDic.put(dept.getDeptId(), dept.getDeptName());
        }

        user.setAllDeptInfo(deptDic);

        Set<String> roleSet = userService.getRoles(dto.getUserName());
        // Roles, group ids and role ids are each stored both in the session and on the User, so
        // readers of either see the same values.
        setSession("roles", roleSet);
        user.setRoles(roleSet);

        List<Long> groupIds = groupUserService.getGroupIdsByUserId(user.getUserId());
        setSession("groupIds", groupIds);
        user.setGroupIds(groupIds);

        List<Long> roleIds = roleUserService.getRoleIdsByUserId(user.getUserId());
        setSession("roleIds", roleIds);
        user.setRoleIds(roleIds);

        // "user" is stored last, after all of its fields are filled in.
        setSession("user", user);

        String returnUrl = dto.getReturnUrl();
        // A missing, empty or non-local return URL falls back to the context path plus "/index".
        // For example, context "/wcp" gives "/wcp/index".
        if (returnUrl == null || returnUrl.isEmpty() || !isLocalUrl(returnUrl)) {
            String contextPath = request.getContextPath();
            // 根目录问题 当获取为"/"时设置为空
            if (contextPath.equals("/")) {
                contextPath = "";
            }
            returnUrl = contextPath + "/index";
        }

        AjaxResponse ret = new AjaxResponse(true);
        ret.setTargetUrl(returnUrl);
        return ret;
    }

    /**
     * 判断跳转地址是否为本站内的路径
     */
    private static boolean isLocalUrl(String url) {
        return url.startsWith("/") && !url.startsWith("//") && !url.startsWith("/\\");
    }

    /**
     * 生成登录日志参数（不含密码及验证码）
     */
    private static String loginLogParams(LoginInDto dto) {
        // LinkedHashMap keeps the key order in the logged JSON. Password and validation code are
        // deliberately left out.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userName", dto.getUserName());
        params.put("rememberMe", dto.getRememberMe());
        params.put("returnUrl", dto.getReturnUrl());
        return JSONUtil.obj2String(params);
    }

    /**
     * 将一些数据放到ShiroSession中,以便于其它地方使用
     * 比如：Controller、Filter等
     */
    private void setSession(Object key, Object value) {
        // Writes to the Shiro session of the current subject, skipping the write when no subject
        // or session is available.
        Subject currentUser = SecurityUtils.getSubject();
        if (null != currentUser) {
            Session session = currentUser.getSession();
            if (null != session) {
                session.setAttribute(key, value);
            }
        }
    }

    @RequestMapping("/loginOut")
    public ModelAndView loginOut() throws Exception {
        // logout ends the Shiro subject's login and session, which drops the attributes stored by
        // loginIn.
        SecurityUtils.getSubject().logout();
        // The relative "redirect:login" resolves against /account/loginOut, giving /account/login.
        ModelAndView mav = new ModelAndView("redirect:login");
        mav.addObject("resultUrl", "");
        return mav;
    }

}
