<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色成员</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>角色成员：<c:out value="${role.displayName}"/>（<c:out value="${role.roleName}"/>）</h1>
<c:if test="${enableThreeMember}"><p>已启用三员管理</p></c:if>
<p><input id="searchText" placeholder="姓名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="wcp.pick('/management/user/selectUser', addUsers)">添加成员</button>
    <button onclick="removeUsers()">移除</button> <a href="${ctx}/management/role">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var roleId = '${role.roleId}';
var grid = wcp.grid('list', '/management/role/getRoleUserList', 'id',
    [{field: 'trueName', title: '姓名'}, {field: 'roleName', title: '角色'}], {roleId: roleId});
function addUsers(items) {
    wcp.postJson('/management/role/saveRoleUsers?roleId=' + roleId, items.map(function (i) { return i.id; }))
        .then(function (d) { wcp.show(d); grid.load(); });
}
function removeUsers() {
    wcp.postJson('/management/role/deleteRoleUsers', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
