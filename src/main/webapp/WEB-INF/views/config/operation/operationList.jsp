<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>操作配置</h1>
<p><label>模块ID <input id="moduleId" value="<c:out value='${param.moduleId}'/>"></label>
    <input id="searchText" placeholder="操作名称"> <button onclick="query()">查询</button>
    <a href="javascript:void(0)" onclick="location.href = wcp.ctx + '/config/operation/editOperation?moduleId=' + moduleId.value">新增</a>
    <a href="javascript:void(0)" onclick="location.href = wcp.ctx + '/config/operation/selectSystemOperations?moduleId=' + moduleId.value">添加系统操作</a>
    <button onclick="removeOperations()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/operation/getOperationPageList', 'operationId', [
    {field: 'displayName', title: '显示名称'}, {field: 'operationName', title: '操作标识'}, {field: 'moduleName', title: '模块'},
    {title: '位置', render: function (r) { return r.operationPosition === '1' ? '表单' : '列表'; }},
    {title: '系统操作', render: function (r) { return r.enableSystemOperation ? '是' : '否'; }},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/operation/editOperation?operationId=' + r.operationId + '&moduleId=' + r.moduleId + '">编辑</a>';
    }}], {moduleId: moduleId.value});
function query() { grid.load({moduleId: moduleId.value, searchText: searchText.value}); }
function removeOperations() {
    wcp.postJson('/config/operation/deleteOperation', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
