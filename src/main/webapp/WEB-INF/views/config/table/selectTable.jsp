<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择业务表</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择业务表</h1>
<p>已选：<c:out value="${tableNames}"/></p>
<p><input id="searchText" placeholder="表名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* Hands the chosen tables ({id, text, row}) to the page that opened this one (wcp.pick). */
var multiSelect = '${multiSelect}' !== 'false', seen = {}, chosen = '<c:out value="${tableIds}"/>'.split(',');
var grid = wcp.grid('list', '/config/table/getTablePageList', 'tableId', [
    {title: '表名', render: function (r) { seen[r.tableId] = r; return wcp.esc(r.tableName); }},
    {field: 'displayName', title: '显示名'}], {moduleId: '${moduleId}'});
grid.load().then(function () {
    document.querySelectorAll('#list tbody input').forEach(function (e) { e.checked = chosen.indexOf(e.value) >= 0; });
});
function choose() {
    var rows = grid.selected().map(function (id) { return seen[id]; });
    if (!multiSelect && rows.length > 1) { document.getElementById('message').textContent = '只能选择一项'; return; }
    wcp.picked(rows.map(function (r) { return {id: r.tableId, text: r.tableName, row: r}; }));
}
</script>
</body>
</html>
