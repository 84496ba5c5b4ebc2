<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择操作</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择操作</h1>
<p><input id="searchText" placeholder="操作名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* Hands the chosen operations ({id, text, row}) to the page that opened it (wcp.picked). */
var multiSelect = '${multiSelect}' !== 'false', position = '<c:out value="${operationPosition}"/>', seen = {};
var grid = wcp.grid('list', '/config/operation/getOperationPageList', 'operationId', [
    {title: '显示名称', render: function (r) { seen[r.operationId] = r; return wcp.esc(r.displayName); }},
    {field: 'operationName', title: '操作标识'},
    {title: '位置', render: function (r) { return r.operationPosition === '1' ? '表单' : '列表'; }}], {moduleId: '${moduleId}'});
function choose() {
    var rows = grid.selected().map(function (id) { return seen[id]; }).filter(function (r) { return !position || r.operationPosition === position; });
    if (!multiSelect && rows.length > 1) { document.getElementById('message').textContent = '只能选择一项'; return; }
    wcp.picked(rows.map(function (r) { return {id: r.operationId, text: r.displayName, row: r}; }));
}
</script>
</body>
</html>
