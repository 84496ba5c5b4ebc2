<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="moduleId" value="${fn:escapeXml(param.moduleId)}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>业务表管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>业务表管理</h1>
<p><input id="searchText" placeholder="表名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/table/editTable?moduleId=${moduleId}">新增</a> <button onclick="removeTables()">删除</button>
    <c:if test="${not empty moduleId}"><a href="${ctx}/config/module/configModule?moduleId=${moduleId}">返回模块</a></c:if></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var moduleId = '${moduleId}';
var grid = wcp.grid('list', '/config/table/getTablePageList', 'tableId', [
    {field: 'tableName', title: '表名'}, {field: 'displayName', title: '显示名'}, {field: 'primaryKey', title: '主键'},
    {title: '主表', render: function (r) { return r.enableSetMainTable ? '是' : ''; }},
    {title: '物理表', render: function (r) { return r.notCreated ? '不创建' : '已创建'; }},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/table/editTable?tableId=' + r.tableId + '&moduleId=' + (r.moduleId || moduleId) + '">编辑</a> '
            + '<a href="javascript:void(0)" onclick="setMain(\'' + r.moduleId + '\',\'' + r.tableId + '\')">设为主表</a>';
    }}], {moduleId: moduleId});
function setMain(m, t) {
    wcp.post('/config/table/setMainTable', {moduleId: m, tableId: t}).then(function (d) { wcp.show(d); grid.load(); });
}
function removeTables() {
    if (confirm('删除所选业务表及其物理表？')) {
        wcp.postJson('/config/table/deleteTable', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
    }
}
</script>
</body>
</html>
