/*
 * Paged grid payload: total is the full match count and rows holds only the current page. querySql
 * rides along in the object but is excluded from output by both the Jackson and fastjson
 * annotations.
 */
package com.selvetec.wcp.web.model.easyui;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class DataTableVO<Dto> {
    /**
     * Can exceed rows.size(), e.g. total 95 with a 10-row page.
     */
    private long total;//总结果

    private List<Dto> rows;//分页结果

    @JsonIgnore
    @JSONField(serialize = false)
    private String querySql;

    public void setTotal(long val) {
        this.total = val;
    }

    public long getTotal() {
        return total;
    }

    public void setRows(List<Dto> rows) {
        this.rows = rows;
    }

    public List<Dto> getRows() {
        return rows;
    }

    public String getQuerySql() {
        return querySql;
    }

    public void setQuerySql(String querySql) {
        this.querySql = querySql;
    }

    public DataTableVO(long total, List<Dto> rows) {
        this.total = total;
        this.rows = rows;
    }

    public DataTableVO() {
    }
}
