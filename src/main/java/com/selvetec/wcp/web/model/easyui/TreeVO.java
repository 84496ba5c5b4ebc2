/*
 * One node of the easyui tree data: id, label, icon class, open or closed state, check state, free
 * attributes and child nodes. Because the children have this same type, one root list nests into a
 * whole tree.
 */
package com.selvetec.wcp.web.model.easyui;

import java.util.List;
import java.util.Map;

/**
 * 树节点（easyui tree 的数据格式）
 */
public class TreeVO {
    private Long id;//节点ID

    private String text;//显示文本

    private String iconCls;//图标样式

    private String state;//open/closed

    private boolean checked;//是否勾选

    /**
     * Free-form extra values carried with the node, keyed by name; no key is fixed here.
     */
    private Map<String, Object> attributes;//附加属性

    private List<TreeVO> children;//子节点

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

    /**
     * Primitive, so a node whose check state is never set reads as unchecked.
     */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public List<TreeVO> getChildren() {
        return children;
    }

    public void setChildren(List<TreeVO> children) {
        this.children = children;
    }
}
