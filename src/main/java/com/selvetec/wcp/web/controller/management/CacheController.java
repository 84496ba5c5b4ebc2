/*
 * Administers the application's EhCache caches. Cache names and settings come from
 * XmlUtil.getEhcacheNode as a JSON array, and the list endpoint adds each cache's current key
 * count to it. Further endpoints list a cache's keys, show one entry as JSON, and clear one key,
 * one whole cache, or every listed cache except three named ones. Both clearing endpoints read the
 * User from the session attribute "user" and record the action, the user and the client IP as a
 * Log row.
 */
package com.selvetec.wcp.web.controller.management;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.common.EhCacheUtil;
import com.selvetec.wcp.common.NetUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.XmlUtil;
import com.selvetec.wcp.data.entity.management.Log;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.LogService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 缓存控制器类 提供获取所有缓存参数列表，查看缓存KEY里的数据，删除缓存KEY
 */
@Controller
@RequestMapping(value = "/management/cache")
public class CacheController {
    @Autowired
    private LogService logService;

    @Autowired
    private EhCacheUtil ehCacheUtil;

    private static final Logger logger = LoggerFactory.getLogger(CacheController.class);

    /**
     * 显示列表
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = {"", "index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/cache/cacheList");
        return mav;
    }

    @RequestMapping(value = {"/cacheList"})
    @ResponseBody
    public Object cacheList(PagedSortedAndFilteredInputDto pageInput) {
        // A null search text is treated as empty, which lists every cache.
        String searchText = StringUtil.nullToEmpty(pageInput.getSearchText());
        try {
            JSONArray arr = XmlUtil.getEhcacheNode(this.ehCacheUtil);
            if (!"".equals(searchText)) {
                // Filtering is a case-sensitive substring match on the cache name: the text "user"
                // keeps userCache but not UserCache. The key count is computed only for entries
                // that pass, and it is written into the same JSONObject under _keySize.
                List collects = arr.stream().filter(s -> {
                    JSONObject _json = (JSONObject) s;
                    boolean isSearch = StringUtil.nullToEmpty(_json.getString("name")).indexOf(searchText)>-1;
                    if(isSearch) {
                        _json.put("_keySize", ehCacheUtil.getLocalCacheKeysSize(_json.getString("name")));
                    }
                    return isSearch;
                }).collect(Collectors.toList());
                return collects;
            } else {
                // With no search text, every entry gets its _keySize added in place and the array
                // itself is returned.
                arr.stream().forEach(s -> {
                    JSONObject _json = (JSONObject) s;
                    _json.put("_keySize", ehCacheUtil.getLocalCacheKeysSize(_json.getString("name")));
                });
                return arr;
            }
        } catch (DocumentException e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo("解析缓存文件失败！"), false);
        }
    }

    /**
     * 查看缓存Keys
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = {"showCacheKeys"})
    public ModelAndView showCacheKeys(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/cache/cacheKeysList");
        // The cache name passes through to the page unchanged, so its grid can request
        // cacheKeysList for that cache.
        mav.addObject("cacheName", request.getParameter("cacheName"));
        return mav;
    }

    @RequestMapping(value = {"/cacheKeysList"})
    @ResponseBody
    public Object cacheKeysList(PagedSortedAndFilteredInputDto pageInput, String cacheName) {
        String searchText = StringUtil.nullToEmpty(pageInput.getSearchText());
        // Key filtering matches the search text as a case-sensitive substring of each key's
        // toString, and the result is not paged.
        List list = ehCacheUtil.getLocalCacheKeys(cacheName);
        if(!"".equals(searchText)){
            List collects = (List) list.stream().filter(s->s.toString().indexOf(searchText)>-1).collect(Collectors.toList());
            return collects;
        }
        return list;
    }

    @RequestMapping(value = {"/cacheKey"})
    @ResponseBody
    public Object cacheKey(String cacheName,String key){
        // A missing entry returns an empty string; otherwise the value is serialized with
        // fastjson.
        Object obj = ehCacheUtil.getLocalCacheObj(cacheName,key);
        return obj==null?"":JSON.toJSONString(obj);
    }

    /**
     * 删除缓存
     * @param cacheName
     * @param key
     * @param request
     * @return
     */
    @RequestMapping(value = {"/deleteCacheKey"})
    @ResponseBody
    @RequiresUser
    public Object deleteCacheKey(String cacheName,String key, HttpServletRequest request) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // A null or empty key clears the whole named cache instead of a single entry.
        if(!StringUtils.isEmpty(key)) {
            ehCacheUtil.removeLocalCache(cacheName,key);
        }else{
            ehCacheUtil.removeCache(cacheName);
        }
        // Each clear is audited with module id and key id fixed at 0 and with empty url and param;
        // the title records the user's real name, the cache name and the key.
        Log log = new Log();
        log.setModuleName("缓存管理");
        log.setModuleId(0L);
        log.setKeyId(0L);
        log.setOperateType(OperateType.删除.toString());
        log.setAction("删除");
        log.setDocumentTitle(String.format("%s重置了缓存%s[%s]",user.getTrueName(),cacheName,key));
        log.setOperateName(user.getTrueName());
        log.setOperateId(user.getUserId());
        log.setOperateTime(new Date());
        log.setIpAddress(NetUtil.getIpAddr(request));
        log.setUrl("");
        log.setParam("");
        this.logService.save(log);
        return new AjaxResponse("");
    }


    @RequestMapping(value = {"/deleteAllCacheKey"})
    @ResponseBody
    @RequiresUser
    public Object deleteAllCacheKey( HttpServletRequest request) throws DocumentException {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // Unlike cacheList, a config parse failure here propagates as DocumentException instead of
        // an error response.
        JSONArray arr = XmlUtil.getEhcacheNode(this.ehCacheUtil);
        for(int i=0;i<arr.size();i++) {
            JSONObject json = arr.getJSONObject(i);
            // userCache, shiro-activeSessionCache and busSetFileMainAttachCache are left
            // untouched, and every other configured cache is removed.
            if(!StringUtil.nullToEmpty(json.get("name")).equals("userCache") && !StringUtil.nullToEmpty(json.get("name")).equals("shiro-activeSessionCache") && !StringUtil.nullToEmpty(json.get("name")).equals("busSetFileMainAttachCache")){
                ehCacheUtil.removeCache(json.getString("name"));
            }
        }

        // One log row is written for the whole sweep, not one per cache.
        Log log = new Log();
        log.setModuleName("缓存管理");
        log.setModuleId(0L);
        log.setKeyId(0L);
        log.setOperateType(OperateType.删除.toString());
        log.setAction("删除");
        log.setDocumentTitle(String.format("%s重置了全部缓存",user.getTrueName()));
        log.setOperateName(user.getTrueName());
        log.setOperateId(user.getUserId());
        log.setOperateTime(new Date());
        log.setIpAddress(NetUtil.getIpAddr(request));
        log.setUrl("");
        log.setParam("");
        this.logService.save(log);
        return new AjaxResponse("");
    }
}
