<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>权限配置</h1>
<table><tr><td valign="top">
    <p><input id="searchText" placeholder="权限名称"> <button onclick="load()">查询</button>
        <button onclick="edit({parentId: '0', permissionType: 'DEFAULT', sortNum: 1})">新增顶级权限</button>
        <button onclick="removePermissions()">删除选中</button></p>
    <div id="permissionTree"></div>
</td><td valign="top">
    <form id="permissionForm" hidden>
        <input type="hidden" name="permissionId">
        <input type="hidden" name="parentId">
        <input type="hidden" name="moduleId">
        <p><label>权限标识 <input name="permissionName" required size="50"></label></p>
        <p><label>显示名称 <input name="displayName" required></label></p>
        <p><label>类型 <select name="permissionType">
            <c:forEach items="DEFAULT,MODULE,OPERATION,VIEW,SUBTAB,MENU,APP,FLOW" var="t"><option>${t}</option></c:forEach>
        </select></label></p>
        <p><label>排序 <input name="sortNum" type="number"></label></p>
        <button type="submit">保存</button>
        <button type="button" id="addSub" onclick="edit({parentId: permissionForm.permissionId.value, permissionType: 'DEFAULT', sortNum: 1,
            permissionName: permissionForm.permissionName.value + '.'})">新增下级权限</button>
    </form>
    <h2>模块权限加入权限树</h2>
    <form id="moduleForm">
        <p><label>模块ID <input name="moduleId" required></label></p>
        <p><label>权限标识（上级标识.模块标识） <input name="permissionName" required size="50"></label></p>
        <button type="submit">加入</button>
    </form>
    <p id="message"></p>
</td></tr></table>
<script>
var form = document.getElementById('permissionForm');
function load() {
    wcp.post('/config/permission/listPermissionByTree', {searchText: searchText.value}).then(function (nodes) {
        wcp.tree('permissionTree', nodes, function (n) {
            return '<input type="checkbox" value="' + n.id + '"> <a href="javascript:void(0)" onclick="openPermission(\'' + n.id + '\')">'
                + wcp.esc(n.text) + '</a> <small>' + wcp.esc(n.attributes.permissionName) + '</small>';
        });
    });
}
function openPermission(id) {
    wcp.post('/config/permission/getPermissionInfo', {permissionId: id}).then(edit);
}
function edit(p) {
    form.hidden = false;
    ['permissionId', 'parentId', 'moduleId', 'permissionName', 'displayName', 'permissionType', 'sortNum'].forEach(function (f) {
        form[f].value = p[f] == null ? '' : p[f];
    });
    document.getElementById('addSub').hidden = !p.permissionId;
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/permission/savePermission', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { edit(d.result); load(); }
    });
});
function removePermissions() {
    var ids = wcp.chosen('permissionTree').map(function (i) { return i.id; });
    if (!ids.length || !confirm('删除选中的权限及其下级？')) { return; }
    wcp.postJson('/config/permission/deletePermission', ids).then(function (d) { wcp.show(d); form.hidden = true; load(); });
}
document.getElementById('moduleForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.post('/config/permission/addPermissionTree', wcp.values(this)).then(function (d) { wcp.show(d, '已加入'); load(); });
});
load();
</script>
</body>
</html>
