/*
 * Holds one row of sys_visit_history, recording that a user visited a named page at a URL and
 * time. It also holds visitTimeStr, a display string that MyBatis-Plus leaves out of its SQL
 * because of @TableField(exist = false). The bean has no logic, and the setters store values
 * unchanged.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户访问记录（每人最多保留20条）.
 *
 * @Title: VisitHistory
 */
@TableName(value = "sys_visit_history")
public class VisitHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 记录ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 访问页面名称
     */
    private String visitName;
    /**
     * 访问地址
     */
    private String visitUrl;
    /**
     * 访问人ID
     */
    private Long visitUserId;
    /**
     * 访问人姓名
     */
    private String visitUserName;
    /**
     * 访问时间
     */
    private Date visitTime;
    /**
     * 访问时间文本（列表显示用，不存库）
     */
    @TableField(exist = false)
    private String visitTimeStr;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    public String getVisitUrl() {
        return visitUrl;
    }

    public void setVisitUrl(String visitUrl) {
        this.visitUrl = visitUrl;
    }

    /**
     * visitUserId and visitUserName are set separately, so nothing keeps the name matching the id.
     */
    public Long getVisitUserId() {
        return visitUserId;
    }

    public void setVisitUserId(Long visitUserId) {
        this.visitUserId = visitUserId;
    }

    public String getVisitUserName() {
        return visitUserName;
    }

    public void setVisitUserName(String visitUserName) {
        this.visitUserName = visitUserName;
    }

    public Date getVisitTime() {
        return visitTime;
    }

    /**
     * visitTime is stored as the Date given, not a copy.
     */
    public void setVisitTime(Date visitTime) {
        this.visitTime = visitTime;
    }

    public String getVisitTimeStr() {
        return visitTimeStr;
    }

    /**
     * visitTimeStr is not derived from visitTime here, so whoever builds a list must fill it. It
     * comes back null whenever the row is reloaded from the database.
     */
    public void setVisitTimeStr(String visitTimeStr) {
        this.visitTimeStr = visitTimeStr;
    }
}
