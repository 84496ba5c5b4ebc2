/*
 * Manages interface accounts, each an app key paired with a generated secret. The controller
 * offers a list page, a paged grid query, an edit form, a save and a bulk delete. On insert, the
 * save rejects a duplicate key, creates the secret and takes the creator from the "user" attribute
 * of the Shiro session. Errors thrown while saving or deleting rows are logged and returned as a
 * false AjaxResponse carrying the message.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.InterfaceAccountService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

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
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/management/interfaceAccount")
public class InterfaceAccountController {
    private static final Logger logger = LoggerFactory.getLogger(InterfaceAccountController.class);


    /**
     * Supplies the page, getById, count, saveOrUpdate and removeByIds calls used below.
     */
    @Autowired
    InterfaceAccountService interfaceAccountService;
    @RequestMapping({"","index"})
    @RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView mav = new ModelAndView("management/interfaceAccount/interfaceAccountList");
        return mav;
    }
    /**
     * Grid data, newest first by create_time. The search text matches app_name or app_key as a
     * substring.
     */
    @RequestMapping(value = "/getInterfaceAccountList")
    @ResponseBody
    @RequiresUser
    public Object getInterfaceAccountList(PagedSortedAndFilteredInputDto pageInput) throws Exception{

        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        // The page number and row count come straight from the grid's page and rows fields.
        Page<InterfaceAccount> page = new Page<>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<InterfaceAccount> queryWrapper = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("app_name", searchText);
            // or() joins the key match to the name match, so a row is kept when either field
            // contains the text.
            queryWrapper.or().like("app_key",searchText);
        }
        queryWrapper.orderByDesc("create_time");
        // page() returns the full match count as total and only the requested page as rows.
        IPage<InterfaceAccount> interfaceAccountPagePage = interfaceAccountService.page(page,queryWrapper);
        DataTableVO<InterfaceAccount> dataTable = new DataTableVO<>();
        dataTable.setTotal(interfaceAccountPagePage.getTotal());
        dataTable.setRows(interfaceAccountPagePage.getRecords());
        return dataTable;
    }

        /**
         * A missing or non-positive appId opens a blank account for creation; otherwise the stored
         * account is loaded.
         */
        @RequestMapping("/editInterfaceAccount")
    public ModelAndView editInterfaceAccount(Long appId) throws Exception{
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        ModelAndView mav = new ModelAndView("management/interfaceAccount/editInterfaceAccount");

        InterfaceAccount account = null;
        if(appId!=null && appId>0L) {
            account = interfaceAccountService.getById(appId);
        }else{
            account = new InterfaceAccount();
        }
        mav.addObject("account", account);
        return mav;
    }

    @RequestMapping(value = "/saveInterfaceAccount",produces = "application/json; charset=utf-8",method= RequestMethod. POST)
    @ResponseBody
    public Object saveInterfaceAccount(@RequestBody InterfaceAccount account) {

        // The session user is needed only for the creator fields on the insert path.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();

        User user = (User)session.getAttribute("user");

        // A null appId means insert; an account that already has an id only gets lastModifyTime
        // stamped.
        if (account.getAppId() == null) {
                // Key uniqueness is checked only on insert. For example, if the key "crm" exists,
                // a second create with "crm" returns an error message before anything is saved.
                int count = interfaceAccountService.count(new QueryWrapper<InterfaceAccount>().eq("app_key", account.getAppKey()));
                if (count > 0) {
                    return new AjaxResponse(new ErrorInfo("当前接口账号已经存在，请修改接口账号名称！"), false);
                }
                account.setCreateTime(new Date());
                account.setCreateUserId(user.getUserId());
                account.setCreateUserName(user.getTrueName());
                // the app secret is the MD5 of the app key plus random data
                SecureRandom secureRandom = new SecureRandom();
                // Two 64-bit SecureRandom values are appended to the key as decimal text, so the
                // secret cannot be recomputed from the key alone.
                String randomStr = account.getAppKey()+ secureRandom.nextLong() + secureRandom.nextLong();
                String appSecret = EncryptUtil.getInstance().MD5(randomStr);
                // The secret is set on the same object that is returned on success, so the caller
                // receives it in the response.
                account.setAppSecret(appSecret);
        }else{
            account.setLastModifyTime(new Date());

        }
        try {
                // saveOrUpdate inserts when appId is null and updates by appId otherwise.
                boolean ret = interfaceAccountService.saveOrUpdate(account);
                if (ret) {
                    return new AjaxResponse(account);
                } else {
                    return new AjaxResponse(new ErrorInfo("保存失败！"), false);
                }
        }catch (Exception e){
                 logger.error(e.getMessage(), e);
                    return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/deleteInterfaceAccount")
    @ResponseBody
    public Object deleteInterfaceAccount(@RequestBody ArrayList<Long> idList)throws IOException{
        try{
            // The reply is true whenever removeByIds returns without throwing, whatever flag it
            // returns.
            interfaceAccountService.removeByIds(idList);
            return new AjaxResponse(true);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }
}
