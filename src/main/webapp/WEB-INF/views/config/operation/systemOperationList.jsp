<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统操作</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>添加系统操作</h1>
<p><button onclick="addOperations()">添加所选</button> <a href="${ctx}/config/operation?moduleId=${moduleId}">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var moduleId = '${moduleId}', seen = {};
var grid = wcp.grid('list', '/config/operation/getSystemOperations', 'operationName', [
    {title: '显示名称', render: function (r) { seen[r.operationName] = r; return wcp.esc(r.displayName); }},
    {field: 'operationName', title: '操作标识'}, {field: 'operationIcon', title: '图标'},
    {title: '位置', render: function (r) { return r.operationPosition === '1' ? '表单' : '列表'; }}]);
function addOperations() {
    var rows = grid.selected().map(function (name) { return seen[name]; });
    wcp.postJson('/config/operation/saveSystemOperation?moduleId=' + moduleId, rows).then(function (d) { wcp.show(d, '已添加'); });
}
</script>
</body>
</html>
