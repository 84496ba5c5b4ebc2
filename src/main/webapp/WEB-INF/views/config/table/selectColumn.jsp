<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择字段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择字段</h1>
<p><label>业务表 <select id="tableId"></select></label> <input id="searchText" placeholder="显示名">
    <button onclick="grid.load({tableId: tableId.value, searchText: searchText.value})">查询</button> <button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* Hands the chosen columns ({id, text, row}) to the page that opened this one (wcp.pick). */
var multiSelect = '${multiSelect}' !== 'false', seen = {}, tables = {};
wcp.post('/config/table/getTableList', {tableId: '<c:out value="${tableIds}"/>', tableName: '<c:out value="${tableName}"/>', moduleId: '${moduleId}'}).then(function (list) {
    list.forEach(function (t) { tables[t.tableId] = t; tableId.add(new Option(t.tableName + ' ' + (t.displayName || ''), t.tableId, false, String(t.tableId) === '${tableId}')); });
});
tableId.onchange = function () { grid.load({tableId: this.value}); };
var grid = wcp.grid('list', '/config/table/selectColumnList', 'columnId', [
    {title: '字段名', render: function (r) { seen[r.columnId] = r; return wcp.esc(r.columnName); }},
    {field: 'displayName', title: '显示名'}, {field: 'dataType', title: '类型'}], {tableId: '${tableId}'});
function choose() {
    var rows = grid.selected().map(function (id) { return seen[id]; });
    if (!multiSelect && rows.length > 1) { document.getElementById('message').textContent = '只能选择一项'; return; }
    wcp.picked(rows.map(function (r) {
        return {id: r.columnId, text: r.displayName, row: r, tableName: (tables[r.tableId] || {}).tableName};
    }));
}
</script>
</body>
</html>
