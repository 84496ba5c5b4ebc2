/*
 * Carries the outcome of one statement run from the ops console: its kind, any result rows with a
 * count, and the time it took in milliseconds. It has plain getters and setters and no logic.
 */
package com.selvetec.wcp.service.ops;

import java.util.List;
import java.util.Map;

/**
 * 运维控制台执行一条语句的结果
 */
public class OpsQueryResult {
    private String statementKind;
    private List<Map<String, Object>> rows;
    private int rowCount;
    private long durationMs;

    public String getStatementKind() {
        return statementKind;
    }
    public void setStatementKind(String statementKind) {
        this.statementKind = statementKind;
    }
    public List<Map<String, Object>> getRows() {
        return rows;
    }
    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }
    public int getRowCount() {
        return rowCount;
    }
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
    public long getDurationMs() {
        return durationMs;
    }
    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }
}
