/*
 * Input bean grouping a comment, a Long keyId, a free-form transientVariables map, NextTaskDto
 * entries keyed by string, a noticeDealUser switch and an addDealUsers map from Long keys to
 * strings. It only stores and returns these values, and every field starts null.
 */
package com.selvetec.wcp.web.model.flow;

import java.util.Map;

public class ComplateTaskDto {
    private String comment;

    private Long keyId;

    private Map<String, Object> transientVariables;

    private Map<String, NextTaskDto> nextTasks;

    /**
     * Boxed Boolean, so absent, false and true are three distinct states a caller must handle.
     */
    private Boolean noticeDealUser;

    /**
     * Keys are Long, so when this is bound from JSON each object key must parse as a number.
     */
    private Map<Long,String> addDealUsers;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Map<String, Object> getTransientVariables() {
        return transientVariables;
    }

    public void setTransientVariables(Map<String, Object> transientVariables) {
        this.transientVariables = transientVariables;
    }

    public Map<String, NextTaskDto> getNextTasks() {
        return nextTasks;
    }

    public void setNextTasks(Map<String, NextTaskDto> nextTasks) {
        this.nextTasks = nextTasks;
    }

    public Boolean getNoticeDealUser() {
        return noticeDealUser;
    }

    public void setNoticeDealUser(Boolean noticeDealUser) {
        this.noticeDealUser = noticeDealUser;
    }

    public Map<Long, String> getAddDealUsers() {
        return addDealUsers;
    }

    public void setAddDealUsers(Map<Long, String> addDealUsers) {
        this.addDealUsers = addDealUsers;
    }
}
