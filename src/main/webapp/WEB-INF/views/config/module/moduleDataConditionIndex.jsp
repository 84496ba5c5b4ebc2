<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据权限条件</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>数据权限条件：<c:out value="${module.moduleName}"/></h1>
<p><input id="searchText" placeholder="条件名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/moduleDataCondition/editCondition?moduleId=${module.moduleId}">新增</a> <button onclick="removeConditions()">删除</button>
    <a href="${ctx}/config/module/configModule?moduleId=${module.moduleId}">返回模块</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/moduleDataCondition/getConditionList', 'conditionId', [
    {field: 'conditionName', title: '条件名称'}, {field: 'conditionSql', title: '条件SQL'}, {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/moduleDataCondition/editCondition?conditionId=' + r.conditionId + '&moduleId=${module.moduleId}">编辑</a>';
    }}], {moduleId: '${module.moduleId}'});
function removeConditions() {
    wcp.postJson('/config/moduleDataCondition/deleteCondition', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
