<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>角色管理</h1>
<c:if test="${enableThreeMember}"><p>已启用三员管理：内置角色不在此列出</p></c:if>
<p><input id="searchText" placeholder="角色名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/role/editRole">新增</a> <button onclick="removeRoles()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/role/getRoleList', 'roleId', [
    {field: 'roleName', title: '角色名称'}, {field: 'displayName', title: '显示名称'},
    {title: '默认角色', render: function (r) { return r.isDefault == 1 ? '是' : '否'; }},
    {title: '内置', render: function (r) { return r.isStatic == 1 ? '是' : '否'; }}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/role/editRole?roleId=' + r.roleId + '">编辑与权限</a> '
            + '<a href="' + wcp.ctx + '/management/role/editRoleUsers?roleId=' + r.roleId + '">成员</a>';
    }}]);
function removeRoles() {
    if (!confirm('删除选中的角色？')) { return; }
    wcp.postJson('/management/role/deleteRole', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
