<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择表单字段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择表单字段</h1>
<p><button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* Hands the chosen form columns ({id, text, row}) to the page that opened it (wcp.picked). */
var multiSelect = '${multiSelect}' !== 'false', seen = {};
var grid = wcp.grid('list', '/config/form/getFormColumnList', 'formColumnId', [
    {title: '显示名称', render: function (r) { seen[r.formColumnId] = r; return wcp.esc(r.displayName); }},
    {field: 'columnName', title: '字段'}, {field: 'controlType', title: '控件'}], {formId: '${formId}'});
function choose() {
    var rows = grid.selected().map(function (id) { return seen[id]; });
    if (!multiSelect && rows.length > 1) { document.getElementById('message').textContent = '只能选择一项'; return; }
    wcp.picked(rows.map(function (r) { return {id: r.columnName, text: r.displayName, row: r}; }));
}
</script>
</body>
</html>
