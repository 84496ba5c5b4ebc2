<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>级联删除</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>级联删除</h1>
<p><a href="${ctx}/config/cascadingDelete/editCascadingDelete?moduleId=${moduleId}">新增</a> <button onclick="removeRows()">删除</button>
    <a href="${ctx}/config/module/configModule?moduleId=${moduleId}">返回模块</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/cascadingDelete/getCascadingDeleteList', 'id', [
    {field: 'tableName', title: '主表'}, {field: 'cascadingModuleId', title: '级联模块ID'}, {field: 'cascadingTableId', title: '级联表ID'},
    {field: 'cascadingCondition', title: '级联条件'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/cascadingDelete/editCascadingDelete?id=' + r.id + '&moduleId=${moduleId}">编辑</a>';
    }}], {moduleId: '${moduleId}'});
function removeRows() {
    wcp.postJson('/config/cascadingDelete/deleteCascadingDelete?moduleId=${moduleId}', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
