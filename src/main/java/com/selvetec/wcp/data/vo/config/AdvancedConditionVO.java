/*
 * Holds one node of a nested advanced-query condition tree. A group node keeps its rules in
 * children, which are nodes of the same type, so groups can nest to any depth.
 */
package com.selvetec.wcp.data.vo.config;

import java.util.List;

/**
 * 高级查询条件节点：op 为 and/or 时是条件组（children 为组内条件），
 * 否则是一条规则（field op value，与前一条以 logicOp 连接）
 */
public class AdvancedConditionVO {
    private String op;
    /**
     * Joins this rule to the sibling before it. As plain strings, op, logicOp, field and value are
     * not checked anywhere in this class.
     */
    private String logicOp;
    private String field;
    private String value;
    private List<AdvancedConditionVO> children;

    public String getOp() {
        return op;
    }
    public void setOp(String op) {
        this.op = op;
    }
    public String getLogicOp() {
        return logicOp;
    }
    public void setLogicOp(String logicOp) {
        this.logicOp = logicOp;
    }
    public String getField() {
        return field;
    }
    public void setField(String field) {
        this.field = field;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public List<AdvancedConditionVO> getChildren() {
        return children;
    }
    public void setChildren(List<AdvancedConditionVO> children) {
        this.children = children;
    }
}
