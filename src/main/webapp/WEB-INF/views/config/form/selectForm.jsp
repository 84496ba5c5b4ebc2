<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择表单</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择表单</h1>
<p><input id="searchText" placeholder="表单名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* Hands the chosen forms ({id, text, row}) to the page that opened it (wcp.picked). */
var multiSelect = '${multiSelect}' !== 'false', seen = {};
var grid = wcp.grid('list', '/config/form/getFormListForSelect', 'formId', [
    {title: '表单名称', render: function (r) { seen[r.formId] = r; return wcp.esc(r.formName); }},
    {field: 'formIdentify', title: '表单标识'}, {field: 'mainTableName', title: '主表'}], {moduleId: '${moduleId}'});
function choose() {
    var rows = grid.selected().map(function (id) { return seen[id]; });
    if (!multiSelect && rows.length > 1) { document.getElementById('message').textContent = '只能选择一项'; return; }
    wcp.picked(rows.map(function (r) { return {id: r.formId, text: r.formName, row: r}; }));
}
</script>
</body>
</html>
