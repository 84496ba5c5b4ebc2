/*
 * Login answer for the mobile client: it extends the management UserVO, which has the same simple
 * name, with an access token and the list of modules the user may open.
 */
package com.selvetec.wcp.web.model;

import com.selvetec.wcp.data.entity.config.Module;

import java.util.List;

/**
 * 移动端登录返回的用户信息：用户基本信息加上令牌和可用模块
 */
public class UserVO extends com.selvetec.wcp.data.vo.management.UserVO {

    /**
     * 访问令牌
     */
    private String token;

    /**
     * 当前用户可用的移动端模块
     */
    private List<Module> moduleList;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<Module> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<Module> moduleList) {
        this.moduleList = moduleList;
    }
}
