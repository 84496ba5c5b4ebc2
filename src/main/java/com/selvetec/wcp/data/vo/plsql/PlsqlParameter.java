/*
 * Carries one paged SQL query request: the encoded query text, the page number and the page size.
 */
package com.selvetec.wcp.data.vo.plsql;

/**
 * SQL 查询参数：sql 为 Base64 编码的 URL 编码文本，pageOn 从 1 开始
 */
public class PlsqlParameter {
    private String sql;
    /**
     * These are primitive ints that default to 0, so a request without pageOn or pageSize yields 0
     * here, not 1.
     */
    private int pageOn;
    private int pageSize;

    public String getSql() {
        return sql;
    }
    public void setSql(String sql) {
        this.sql = sql;
    }
    public int getPageOn() {
        return pageOn;
    }
    public void setPageOn(int pageOn) {
        this.pageOn = pageOn;
    }
    public int getPageSize() {
        return pageSize;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
