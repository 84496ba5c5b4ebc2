/*
 * Output bean describing one next task: string id and name, an int nodeType, five int dealUser
 * settings, a default deal user's name and id, a dealUserDependElementIds string and a list of
 * AssigneeDto candidates. It holds values only; no field is checked or derived here.
 */
package com.selvetec.wcp.web.model.flow;

import java.util.List;

public class NextTaskVO {
    private String id;

    private String name;

    /**
     * Primitive int, so an unset nodeType reads as 0 rather than null; what each value means is
     * decided by the code that fills this object.
     */
    private int nodeType;

    /**
     * These five dealUser settings are ints, not booleans, and likewise read as 0 when never set;
     * nothing here limits them to particular values.
     */
    private int dealUserFromOutSelect;

    private int dealUserFromSetListSelect;

    private int dealUserNotSelf;

    private int dealUserEnableAgent;

    private int dealUserOnlySelectUser;

    private String defaultDealUserName;

    /**
     * Set independently of defaultDealUserName; nothing here keeps the name and id pair
     * consistent.
     */
    private String defaultDealUserId;

    /**
     * A single String; any structure inside it is left to the code that reads it.
     */
    private String dealUserDependElementIds;

    /**
     * Null until setCandidateList is called; the setter stores the given list reference, so later
     * changes to that list show through getCandidateList.
     */
    private List<AssigneeDto> candidateList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getDealUserFromOutSelect() {
        return dealUserFromOutSelect;
    }

    public void setDealUserFromOutSelect(int dealUserFromOutSelect) {
        this.dealUserFromOutSelect = dealUserFromOutSelect;
    }

    public int getDealUserFromSetListSelect() {
        return dealUserFromSetListSelect;
    }

    public void setDealUserFromSetListSelect(int dealUserFromSetListSelect) {
        this.dealUserFromSetListSelect = dealUserFromSetListSelect;
    }

    public int getDealUserNotSelf() {
        return dealUserNotSelf;
    }

    public void setDealUserNotSelf(int dealUserNotSelf) {
        this.dealUserNotSelf = dealUserNotSelf;
    }

    public int getDealUserEnableAgent() {
        return dealUserEnableAgent;
    }

    public void setDealUserEnableAgent(int dealUserEnableAgent) {
        this.dealUserEnableAgent = dealUserEnableAgent;
    }

    public int getDealUserOnlySelectUser() {
        return dealUserOnlySelectUser;
    }

    public void setDealUserOnlySelectUser(int dealUserOnlySelectUser) {
        this.dealUserOnlySelectUser = dealUserOnlySelectUser;
    }

    public String getDefaultDealUserName() {
        return defaultDealUserName;
    }

    public void setDefaultDealUserName(String defaultDealUserName) {
        this.defaultDealUserName = defaultDealUserName;
    }

    public String getDefaultDealUserId() {
        return defaultDealUserId;
    }

    public void setDefaultDealUserId(String defaultDealUserId) {
        this.defaultDealUserId = defaultDealUserId;
    }

    public String getDealUserDependElementIds() {
        return dealUserDependElementIds;
    }

    public void setDealUserDependElementIds(String dealUserDependElementIds) {
        this.dealUserDependElementIds = dealUserDependElementIds;
    }

    public List<AssigneeDto> getCandidateList() {
        return candidateList;
    }

    public void setCandidateList(List<AssigneeDto> candidateList) {
        this.candidateList = candidateList;
    }
}
