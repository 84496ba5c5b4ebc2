<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统字段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>系统字段</h1>
<p><button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* Hands the chosen system columns ({id, text, row}) to the page that opened this one (wcp.pick). */
var seen = {};
var grid = wcp.grid('list', '/config/table/getSystemColumns', 'columnName', [
    {title: '字段名', render: function (r) { seen[r.columnName] = r; return wcp.esc(r.columnName); }},
    {field: 'displayName', title: '显示名'}, {field: 'dataType', title: '类型'}, {field: 'dataSize', title: '长度'}]);
function choose() {
    var rows = grid.selected().map(function (n) { return {id: n, text: seen[n].displayName, row: seen[n]}; });
    wcp.picked(rows);
}
</script>
</body>
</html>
