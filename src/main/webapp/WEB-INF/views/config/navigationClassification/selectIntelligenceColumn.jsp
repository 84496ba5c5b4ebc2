<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择智能分类字段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择智能分类字段</h1>
<p>勾选的字段依次作为分类树的各级，按字段值分组（追加在已有字段之后）。</p>
<table id="columns" border="1"></table>
<p><button onclick="save()">添加所选字段</button> <a href="${ctx}/config/navigationClassification?moduleId=${moduleId}">返回</a></p>
<p id="message"></p>
<script>
var seen = {};
var grid = wcp.grid('columns', '/config/navigationClassification/getIntelligenceColumnList', 'columnId', [
    {title: '字段', render: function (r) { seen[r.columnId] = r; return wcp.esc(r.columnName); }}, {field: 'displayName', title: '显示名称'}],
    {classificationId: '<c:out value="${classificationId}"/>', moduleId: '${moduleId}'});
function save() {
    var list = grid.selected().map(function (id) { return {columnName: seen[id].columnName, displayName: seen[id].displayName}; });
    wcp.postJson('/config/classificationColumn/saveIntelligenceColumn?classificationId=<c:out value="${classificationId}"/>', list)
        .then(function (d) { wcp.show(d, '已添加'); });
}
</script>
</body>
</html>
