<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑角色</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑角色</h1>
<c:if test="${enableThreeMember}"><p>已启用三员管理</p></c:if>
<form id="roleForm">
    <input type="hidden" name="roleId" value="${role.roleId}">
    <input type="hidden" name="isStatic" value="${role.isStatic}">
    <p><label>角色名称 <input name="roleName" value="<c:out value='${role.roleName}'/>" required></label></p>
    <p><label>显示名称 <input name="displayName" value="<c:out value='${role.displayName}'/>" required></label></p>
    <p><label><input type="checkbox" name="isDefault" value="1" data-off="0" ${role.isDefault == 1 ? 'checked' : ''}> 默认角色（新用户自动加入）</label></p>
    <p><label>排序 <input name="sortNum" type="number" value="${role.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/management/role">返回</a>
</form>
<p id="message"></p>
<c:if test="${not empty role.roleId}">
<h2>功能权限</h2>
<p><button onclick="savePermissions()">保存功能权限</button></p>
<div id="permissionTree"></div>
<h2>数据权限</h2>
<table id="dataSet" border="1">
    <tr><th>授权</th><th>模块</th><th>数据条件</th><th>数据项</th><th>附件浏览</th><th>附件下载</th><th>水印下载</th><th>附件打印</th></tr>
    <c:forEach items="${rolePermissionDataSetList}" var="d">
    <tr data-module-id="${d.moduleId}" data-condition-id="${d.conditionId}">
        <td><input type="checkbox" name="granted" ${d.roleId != 0 ? 'checked' : ''}></td>
        <td><c:out value="${d.moduleName}"/></td><td><c:out value="${d.conditionName}"/></td>
        <td><c:if test="${d.enableDataItemAuthorize == 1}"><input type="checkbox" name="enableItemAuthorize" ${d.enableItemAuthorize == 1 ? 'checked' : ''}></c:if></td>
        <c:forEach items="enableAttachBrowse,enableAttachDownload,enableAttachDownWater,enableAttachPrint" var="f">
        <td><c:if test="${d.enableAttachAuthorize == 1}"><input type="checkbox" name="${f}" ${d[f] == 1 ? 'checked' : ''}></c:if></td>
        </c:forEach>
    </tr>
    </c:forEach>
</table>
<p><button onclick="saveDataPermissions()">保存数据权限</button></p>
</c:if>
<script>
var roleId = '${role.roleId}', before = [];
var form = document.getElementById('roleForm');
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/role/saveRole', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success && !roleId) {
            location.href = wcp.ctx + '/management/role/editRole?roleId=' + d.result.roleId;
        }
    });
});
var checkedPermissions = function () {
    return wcp.chosen('permissionTree').map(function (i) { return i.id + '|' + i.text; });
};
if (roleId) {
    wcp.post('/config/permission/listPermissionByTreeForRole', {roleId: roleId, isAdmin: '${isAdmin}' === 'true'}).then(function (nodes) {
        wcp.tree('permissionTree', nodes, function (n) {
            return '<label><input type="checkbox" value="' + n.id + '" data-text="' + wcp.esc(n.attributes.permissionName) + '"'
                + (n.checked ? ' checked' : '') + '> ' + wcp.esc(n.text) + '</label> <small>' + wcp.esc(n.attributes.permissionName) + '</small>';
        });
        before = checkedPermissions();
    });
}
function savePermissions() {
    var now = checkedPermissions();
    var body = {permissionList: now,
        addPermissionList: now.filter(function (p) { return before.indexOf(p) < 0; }),
        deletePermissionList: before.filter(function (p) { return now.indexOf(p) < 0; })};
    wcp.postJson('/management/role/saveRolePermission?roleId=' + roleId, body).then(function (d) {
        if (wcp.show(d, '功能权限已保存').success) { before = now; }
    });
}
function saveDataPermissions() {
    var list = [];
    document.querySelectorAll('#dataSet tr[data-module-id]').forEach(function (tr) {
        if (!tr.querySelector('[name=granted]').checked) { return; }
        var row = {roleId: roleId, moduleId: tr.dataset.moduleId, conditionId: tr.dataset.conditionId || null};
        ['enableItemAuthorize', 'enableAttachBrowse', 'enableAttachDownload', 'enableAttachDownWater', 'enableAttachPrint'].forEach(function (f) {
            var box = tr.querySelector('[name=' + f + ']');
            row[f] = box && box.checked ? 1 : 0;
        });
        list.push(row);
    });
    wcp.postJson('/management/role/saveRolePermissionData?roleId=' + roleId, list).then(function (d) { wcp.show(d, '数据权限已保存'); });
}
</script>
</body>
</html>
