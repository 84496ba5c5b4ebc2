/*
 * Holds one node of a module tree as an easyui treegrid reads it. The display fields (id, text,
 * iconCls, state, children) sit next to the module's own data and audit fields. The children field
 * holds nodes of the same type, so the tree nests to any depth.
 */
package com.selvetec.wcp.data.vo.config;

import java.util.Date;
import java.util.List;

/**
 * 模块树表格节点（easyui treegrid）
 */
public class ModuleTreeGridVO {
    private Long id;
    private String text;
    private String iconCls;
    /**
     * In easyui tree data, state is "open" or "closed". A closed node without children lets the
     * grid fetch them when expanded.
     */
    private String state;
    private Long moduleId;
    private String moduleName;
    /**
     * This is a boxed Integer, so an unset type is null rather than 0.
     */
    private Integer moduleType;
    private String moduleIcon;
    /**
     * The parentId field links a node to its parent by key, while children links it by nesting.
     * Both describe the same tree, so code that builds it must keep the two consistent.
     */
    private Long parentId;
    private String description;
    private Date createTime;
    private Long createUserId;
    private String createUserName;
    private Date lastModifyTime;
    /**
     * This stays null until set. easyui treats a node with no children list as a leaf unless its
     * state is closed.
     */
    private List<ModuleTreeGridVO> children;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getIconCls() {
        return iconCls;
    }
    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public Long getModuleId() {
        return moduleId;
    }
    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }
    public String getModuleName() {
        return moduleName;
    }
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
    public Integer getModuleType() {
        return moduleType;
    }
    public void setModuleType(Integer moduleType) {
        this.moduleType = moduleType;
    }
    public String getModuleIcon() {
        return moduleIcon;
    }
    public void setModuleIcon(String moduleIcon) {
        this.moduleIcon = moduleIcon;
    }
    public Long getParentId() {
        return parentId;
    }
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public Long getCreateUserId() {
        return createUserId;
    }
    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
    public Date getLastModifyTime() {
        return lastModifyTime;
    }
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
    public List<ModuleTreeGridVO> getChildren() {
        return children;
    }
    public void setChildren(List<ModuleTreeGridVO> children) {
        this.children = children;
    }
}
