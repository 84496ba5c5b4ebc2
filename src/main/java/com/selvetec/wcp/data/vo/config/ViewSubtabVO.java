/*
 * Transfer object for a subtab attached to a view. It holds the view id, the subtab's id,
 * identifier, name and type, the creation time, and the id and name of the last user to modify it.
 * It implements Serializable, and every field type (Long, String, Date) is serializable too, so
 * instances can pass through Java serialization.
 */
package com.selvetec.wcp.data.vo.config;

import java.io.Serializable;
import java.util.Date;

public class ViewSubtabVO implements Serializable{
    private Long id;
    /**
     * Id of the view this subtab belongs to, separate from the record's own id.
     */
    private Long viewId;
    private Long subtabId;
    private String subtabIdentify;
    private String subtabName;
    private String subtabType;
    private Date createTime;
    /**
     * The user is stored both by id and by name, and the two setters are independent, so nothing
     * keeps the two in step.
     */
    private Long lastModifyUserId; 
    private String lastModifyUserName;
    
    public Long getViewId() {
        return viewId;
    }
    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public Long getLastModifyUserId() {
        return lastModifyUserId;
    }
    public void setLastModifyUserId(Long lastModifyUserId) {
        this.lastModifyUserId = lastModifyUserId;
    }
    public String getLastModifyUserName() {
        return lastModifyUserName;
    }
    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }
    public Long getSubtabId() {
        return subtabId;
    }
    public void setSubtabId(Long subtabId) {
        this.subtabId = subtabId;
    }
    public String getSubtabName() {
        return subtabName;
    }
    public void setSubtabName(String subtabName) {
        this.subtabName = subtabName;
    }
    public String getSubtabIdentify() {
        return subtabIdentify;
    }
    public void setSubtabIdentify(String subtabIdentify) {
        this.subtabIdentify = subtabIdentify;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getSubtabType() {
        return subtabType;
    }
    public void setSubtabType(String subtabType) {
        this.subtabType = subtabType;
    }
}
