/*
 * Backs a SQL console over the system datasource: a page, schema lookups that feed an easyui table
 * tree, a row-count estimate, and SQL execution through queryService. Every handler requires
 * CONSOLE_PERMISSION in addition to the class-level @RequiresUser. nodeChildren turns flat column,
 * index and constraint rows from schemaService into three category nodes. It groups rows by name,
 * so a multi-column index or constraint becomes a single leaf. execute builds an audit record from
 * the system datasource, the session user and the client IP before running the SQL, records the
 * outcome, and saves the record in a finally block. Messages from SqlGuard rejections are returned
 * unprefixed; other failures get a prefix.
 */
package com.selvetec.wcp.web.controller.management;

import com.selvetec.wcp.common.NetUtil;
import com.selvetec.wcp.common.ops.SqlGuard;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.entity.ops.OpsDatasource;
import com.selvetec.wcp.data.entity.ops.OpsQueryAudit;
import com.selvetec.wcp.service.ops.OpsDatasourceService;
import com.selvetec.wcp.service.ops.OpsQueryAuditService;
import com.selvetec.wcp.service.ops.OpsQueryResult;
import com.selvetec.wcp.service.ops.OpsQueryService;
import com.selvetec.wcp.service.ops.OpsSchemaService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 数据库运维 — SQL控制台控制器类。
 * <p>
 * 每次执行均写入查询记录表。
 */
@Controller
@RequiresUser
@RequestMapping("/ops/console")
public class OpsConsoleController {

    /**
     * SQL 控制台模块权限点。
     */
    private static final String CONSOLE_PERMISSION = "SYS_MANAGE.OPS.SQLCONSOLE";

    /**
     * 结果集最大行数。
     */
    private static final int MAX_RESULT_ROWS = 1000;

    /**
     * Supplies the system datasource whose name is written into each audit record.
     */
    @Autowired
    private OpsDatasourceService datasourceService;
    /**
     * Provides the table, column, index and constraint rows and the table preview.
     */
    @Autowired
    private OpsSchemaService schemaService;
    /**
     * Runs SQL, or estimates the rows it affects, subject to SqlGuard rejection.
     */
    @Autowired
    private OpsQueryService queryService;
    /**
     * Persists one audit record per execute call.
     */
    @Autowired
    private OpsQueryAuditService auditService;

    /**
     * SQL 控制台首页。
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping({"", "index"})
    public ModelAndView index() {
        // Only renders the console view; the data arrives through the endpoints below.
        return new ModelAndView("management/opsConsole/index");
    }

    /**
     * 表树懒加载响应——返回系统库全部表。
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping("/listTables")
    @ResponseBody
    public Object listTables() {
        try {
            // Any failure becomes a failed AjaxResponse carrying the exception message.
            return new AjaxResponse(schemaService.listTables());
        } catch (Exception ex) {
            return new AjaxResponse(new ErrorInfo("查询失败：" + ex.getMessage()), false);
        }
    }

    /**
     * 表树懒加载响应——返回指定表的字段列表。
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping("/listColumns")
    @ResponseBody
    public Object listColumns(String tableName) {
        try {
            return new AjaxResponse(schemaService.listColumns(tableName));
        } catch (Exception ex) {
            return new AjaxResponse(new ErrorInfo("查询失败：" + ex.getMessage()), false);
        }
    }

    /**
     * easyui 树懒加载响应——展开表节点时返回该表的列、索引、约束三个分类节点，
     * 其中索引、约束按名称分组对应库中的一个索引/约束。
     *
     * @param id 表名
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping("/nodeChildren")
    @ResponseBody
    public Object nodeChildren(String id) {
        try {
            // The table name id drives three schema lookups, and each result becomes one category
            // node. Category ids combine the table name with a suffix, such as "orders#columns",
            // so they stay distinct across tables.
            List<Map<String, Object>> columns = schemaService.listColumns(id);
            List<Map<String, Object>> indexes = schemaService.listIndexes(id);
            List<Map<String, Object>> constraints = schemaService.listConstraints(id);
            List<Map<String, Object>> children = new ArrayList<>();
            children.add(categoryNode(id + "#columns", "字段 (" + columns.size() + ")",
                    "fa fa-list-ul", buildColumnNodes(columns)));
            // The index count must use countIndexGroups rather than countGroups, so that it
            // matches the number of leaves buildIndexNodes produces in both the grouped and the
            // fallback mode.
            children.add(categoryNode(id + "#indexes", "索引 (" + countIndexGroups(indexes) + ")",
                    "fa fa-key", buildIndexNodes(indexes)));
            children.add(categoryNode(id + "#constraints", "约束 (" + countGroups(constraints, "constraint_name") + ")",
                    "fa fa-link", buildConstraintNodes(constraints)));
            return children;
        } catch (Exception ex) {
            // On failure it returns a one-leaf list instead of an AjaxResponse, so the tree shows
            // the error in place of the expanded children.
            List<Map<String, Object>> error = new ArrayList<>();
            error.add(leafNode("加载失败：" + ex.getMessage(), "fa fa-exclamation-triangle"));
            return error;
        }
    }

    /**
     * 构造字段分类下的字段子节点（按字段名排序）。
     */
    private List<Map<String, Object>> buildColumnNodes(List<Map<String, Object>> columns) {
        // Sorts a copy, so the caller's list keeps its order.
        List<Map<String, Object>> sorted = new ArrayList<>(columns);
        sorted.sort(Comparator.comparing(
                c -> String.valueOf(c.get("column_name")), String.CASE_INSENSITIVE_ORDER));
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> column : sorted) {
            // Reads is_nullable and falls back to nullable, so either column naming works. Only a
            // value of "NO" (any case) adds NOT NULL, giving text like "id  bigint  NOT NULL".
            Object nullable = column.get("is_nullable") != null ? column.get("is_nullable") : column.get("nullable");
            String text = column.get("column_name") + "  " + column.get("data_type")
                    + ("NO".equalsIgnoreCase(String.valueOf(nullable)) ? "  NOT NULL" : "");
            nodes.add(leafNode(text, "fa fa-minus"));
        }
        return nodes;
    }

    /**
     * 构造索引分类下的索引子节点。
     */
    private List<Map<String, Object>> buildIndexNodes(List<Map<String, Object>> indexes) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        if (indexes.isEmpty()) {
            return nodes;
        }
        // The mode is decided by the first row only. Without column_name, each row becomes one
        // leaf of index name plus definition, and there is no grouping.
        if (!indexes.get(0).containsKey("column_name")) {
            // 兜底：仅有索引名与定义
            for (Map<String, Object> index : indexes) {
                nodes.add(leafNode(index.get("index_name") + "：" + index.get("indexdef"), "fa fa-key"));
            }
            return nodes;
        }
        // Each group holds every row of one index in order. Rows named idx_a with columns a and b
        // collapse to the leaf "idx_a（非唯一）：a, b".
        for (Map.Entry<String, List<Map<String, Object>>> group : groupBy(indexes, "index_name").entrySet()) {
            List<Map<String, Object>> rows = group.getValue();
            String columnList = rows.stream().map(r -> String.valueOf(r.get("column_name")))
                    .collect(Collectors.joining(", "));
            // Uniqueness is read from the group's first row, so all rows of an index are assumed
            // to agree.
            boolean unique = isUniqueIndex(rows.get(0));
            nodes.add(leafNode(group.getKey() + "（" + (unique ? "唯一" : "非唯一") + "）：" + columnList,
                    "fa fa-key"));
        }
        return nodes;
    }

    /**
     * 判断索引是否唯一（兼容 non_unique 与 is_unique 两种字段）。
     */
    private boolean isUniqueIndex(Map<String, Object> firstRow) {
        // non_unique takes precedence when present: only "0" means unique, so non_unique 1 yields
        // false.
        if (firstRow.get("non_unique") != null) {
            return "0".equals(String.valueOf(firstRow.get("non_unique")));
        }
        Object isUnique = firstRow.get("is_unique");
        // When non_unique is absent, is_unique of "1" or "true" (any case) means unique. A missing
        // value means non-unique.
        return isUnique != null && ("1".equals(String.valueOf(isUnique))
                || "true".equalsIgnoreCase(String.valueOf(isUnique)));
    }

    /**
     * 构造约束分类下的约束子节点。
     */
    private List<Map<String, Object>> buildConstraintNodes(List<Map<String, Object>> constraints) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> group : groupBy(constraints, "constraint_name").entrySet()) {
            List<Map<String, Object>> rows = group.getValue();
            String columnList = rows.stream().map(r -> String.valueOf(r.get("column_name")))
                    .collect(Collectors.joining(", "));
            // Type and reference come from the first row of the group. The "  ->  table(column)"
            // suffix appears only when referenced_table_name is non-null, as with foreign keys.
            Object referencedTable = rows.get(0).get("referenced_table_name");
            String reference = referencedTable != null
                    ? "  ->  " + referencedTable + "(" + rows.get(0).get("referenced_column_name") + ")" : "";
            nodes.add(leafNode(rows.get(0).get("constraint_type") + "  " + group.getKey() + "："
                    + columnList + reference, "fa fa-link"));
        }
        return nodes;
    }

    /**
     * 统计索引分组数量（兜底模式下无分组概念）。
     */
    private int countIndexGroups(List<Map<String, Object>> indexes) {
        if (indexes.isEmpty()) {
            return 0;
        }
        // Mirrors the mode check in buildIndexNodes: it counts groups when rows carry column_name,
        // and raw rows otherwise.
        return indexes.get(0).containsKey("column_name")
                ? groupBy(indexes, "index_name").size() : indexes.size();
    }

    /**
     * 按指定键统计行数据的分组数。
     */
    private int countGroups(List<Map<String, Object>> rows, String key) {
        return groupBy(rows, key).size();
    }

    /**
     * 按指定键分组（保持原有顺序）。
     */
    private LinkedHashMap<String, List<Map<String, Object>>> groupBy(List<Map<String, Object>> rows, String key) {
        // LinkedHashMap keeps groups in the order their keys first appear. String.valueOf turns a
        // missing key into the group "null" rather than failing.
        LinkedHashMap<String, List<Map<String, Object>>> grouped = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            grouped.computeIfAbsent(String.valueOf(row.get(key)), k -> new ArrayList<>()).add(row);
        }
        return grouped;
    }

    /**
     * 构造分类节点（字段/索引/约束）。
     */
    private Map<String, Object> categoryNode(String id, String text, String iconCls,
            List<Map<String, Object>> children) {
        Map<String, Object> node = new HashMap<>();
        node.put("id", id);
        node.put("text", text);
        node.put("iconCls", iconCls);
        // Children are embedded in the node, so all three categories arrive in one response.
        node.put("children", children);
        return node;
    }

    /**
     * 构造叶子节点（仅展示，不可展开）。
     */
    private Map<String, Object> leafNode(String text, String iconCls) {
        Map<String, Object> node = new HashMap<>();
        // A random UUID gives each leaf a distinct id. No children entry is set.
        node.put("id", UUID.randomUUID().toString());
        node.put("text", text);
        node.put("iconCls", iconCls);
        return node;
    }

    /**
     * 表的默认查看——返回该表行数据（最多1000条）。
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping("/previewTable")
    @ResponseBody
    public Object previewTable(String tableName) {
        try {
            // Passes MAX_RESULT_ROWS so the preview is capped at 1000 rows.
            return new AjaxResponse(schemaService.previewTable(tableName, MAX_RESULT_ROWS));
        } catch (Exception ex) {
            return new AjaxResponse(new ErrorInfo("查询失败：" + ex.getMessage()), false);
        }
    }

    /**
     * 预估待执行 SQL 语句影响的数据行数。
     *
     * @param sql 待执行的SQL语句
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping(value = "/previewAffectedRows", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object previewAffectedRows(String sql) {
        try {
            return new AjaxResponse(queryService.previewAffectedRows(sql));
        } catch (SqlGuard.RejectedSqlException ex) {
            return new AjaxResponse(new ErrorInfo(ex.getMessage()), false);
        } catch (Exception ex) {
            return new AjaxResponse(new ErrorInfo("预估失败：" + ex.getMessage()), false);
        }
    }

    /**
     * 执行 SQL 语句，结果集最多返回 1000 条，执行记录写入记录表。
     *
     * @param sql     待执行的SQL语句
     * @param request 请求对象
     */
    @RequiresPermissions(CONSOLE_PERMISSION)
    @RequestMapping(value = "/execute", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object execute(String sql, HttpServletRequest request) {
        OpsDatasource datasource = datasourceService.getSystemDatasource();
        // The audit record is built before the try so the finally block has a record to save.
        OpsQueryAudit audit = newAuditRecord(datasource, sql, request);
        try {
            // The same 1000-row cap as previewTable limits the returned result set.
            OpsQueryResult result = queryService.execute(sql, MAX_RESULT_ROWS);
            // success 1 marks success, and the row count and duration come from the result. The
            // duration is narrowed to int for the record.
            audit.setSuccess(1);
            audit.setRowCount(result.getRowCount());
            audit.setDurationMs((int) result.getDurationMs());
            return new AjaxResponse(result);
        } catch (SqlGuard.RejectedSqlException ex) {
            // A rejected statement is still audited, with success 0 and the rejection message.
            audit.setSuccess(0);
            audit.setErrorMessage(ex.getMessage());
            return new AjaxResponse(new ErrorInfo(ex.getMessage()), false);
        } catch (Exception ex) {
            audit.setSuccess(0);
            audit.setErrorMessage(ex.getMessage());
            return new AjaxResponse(new ErrorInfo("执行失败：" + ex.getMessage()), false);
        } finally {
            // Runs on success, rejection and failure alike, so each outcome that reaches the try
            // is persisted.
            auditService.save(audit);
        }
    }

    /**
     * 构造执行查询记录对象。
     */
    private OpsQueryAudit newAuditRecord(OpsDatasource datasource, String sql, HttpServletRequest request) {
        User user = currentUser();
        OpsQueryAudit audit = new OpsQueryAudit();
        // Records who ran what, where from and when; the outcome fields are filled in later by
        // execute.
        audit.setDatasourceName(datasource.getDatasourceName());
        audit.setUserId(user.getUserId());
        audit.setUserName(user.getTrueName());
        audit.setSqlText(sql);
        audit.setClientIp(NetUtil.getIpAddr(request));
        audit.setCreateTime(new Date());
        return audit;
    }

    /**
     * 获取当前登录用户。
     */
    private User currentUser() {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // Returns whatever is stored under "user", which is null if the attribute was never set.
        return (User) session.getAttribute("user");
    }
}
