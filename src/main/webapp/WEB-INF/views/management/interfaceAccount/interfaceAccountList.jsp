<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>接口账号</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>接口账号</h1>
<p><input id="searchText" placeholder="应用名称或 appKey"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/interfaceAccount/editInterfaceAccount">新增</a> <button onclick="removeAccounts()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/interfaceAccount/getInterfaceAccountList', 'appId', [
    {field: 'appName', title: '应用名称'}, {field: 'appKey', title: 'appKey'}, {field: 'appSecret', title: 'appSecret'},
    {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/interfaceAccount/editInterfaceAccount?appId=' + r.appId + '">编辑</a>';
    }}]);
function removeAccounts() {
    if (!confirm('删除选中的接口账号？')) { return; }
    wcp.postJson('/management/interfaceAccount/deleteInterfaceAccount', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
