<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑用户</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑用户</h1>
<c:if test="${enableThreeMember}"><p>已启用三员管理</p></c:if>
<form id="userForm">
    <input type="hidden" name="userId" value="${user.userId}">
    <input type="hidden" name="deptName" value="<c:out value='${user.deptName}'/>">
    <p><label>账号 <input name="userName" value="<c:out value='${user.userName}'/>" required></label></p>
    <p><label>姓名 <input name="trueName" value="<c:out value='${user.trueName}'/>" required></label></p>
    <p><label>密码 <input name="password" type="password" placeholder="${empty user.userId ? '' : '不修改请留空'}" ${empty user.userId ? 'required' : ''}></label></p>
    <p><label>部门 <select name="deptId" data-value="${user.deptId}" required></select></label></p>
    <p><label>工号 <input name="employeeNum" value="<c:out value='${user.employeeNum}'/>"></label></p>
    <p><label>办公电话 <input name="telphone" value="<c:out value='${user.telphone}'/>"></label></p>
    <p><label>手机 <input name="mobilePhone" value="<c:out value='${user.mobilePhone}'/>"></label></p>
    <p><label>电子邮箱 <input name="email" value="<c:out value='${user.email}'/>"></label></p>
    <p><label>用户类型 <input name="userType" type="number" value="${user.userType}"></label></p>
    <p><label>密级 <input name="securityLevel" type="number" value="${user.securityLevel}"></label></p>
    <p><label>允许登录的IP（逗号分隔） <input name="allowLoginIps" value="<c:out value='${user.allowLoginIps}'/>"></label></p>
    <p><label><input type="checkbox" name="enableLogin" value="1" data-off="0" ${user.enableLogin == 0 ? '' : 'checked'}> 允许登录</label></p>
    <p><label>排序 <input name="sortNum" type="number" value="${user.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/management/user">返回</a>
</form>
<p id="message"></p>
<c:if test="${not empty user.userId}">
<h2>兼职部门</h2>
<p><button onclick="wcp.pick('/management/dept/selectDept', addDepts)">添加</button> <button onclick="removeDepts()">删除</button></p>
<table id="depts" border="1"></table>
<h2>角色</h2>
<p><button onclick="wcp.pick('/management/role/selectRole', addRoles)">添加</button> <button onclick="removeRoles()">删除</button></p>
<table id="roles" border="1"></table>
</c:if>
<script>
var userId = '${user.userId}';
var form = document.getElementById('userForm');
wcp.post('/management/dept/listDeptByComboTree', {showRoot: false, showTopSelect: false}).then(function (nodes) {
    var select = form.deptId, add = function (list, depth) {
        (list || []).forEach(function (n) {
            select.add(new Option('\u3000'.repeat(depth) + n.text, n.id));
            add(n.children, depth + 1);
        });
    };
    add(nodes, 0);
    if (select.dataset.value) { select.value = select.dataset.value; }
});
form.addEventListener('submit', function (e) {
    e.preventDefault();
    form.deptName.value = form.deptId.selectedOptions[0].text.trim();
    wcp.postJson('/management/user/saveUser', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/user'; }
    });
});
if (userId) {
    var depts = wcp.grid('depts', '/management/dept/getDeptListByUserId', 'deptId', [{field: 'deptName', title: '部门'}], {userId: userId});
    var roles = wcp.grid('roles', '/management/role/getRoleListByUserId', 'roleId',
        [{field: 'roleName', title: '角色'}, {field: 'displayName', title: '显示名称'}], {userId: userId});
}
var ids = function (items) { return items.map(function (i) { return i.id; }); };
function addDepts(items) {
    wcp.postJson('/management/user/addUserToDepts?userId=' + userId, ids(items)).then(function (d) { wcp.show(d); depts.load(); });
}
function removeDepts() {
    wcp.postJson('/management/user/deleteUserDepts?userId=' + userId, depts.selected()).then(function (d) { wcp.show(d); depts.load(); });
}
function addRoles(items) {
    wcp.postJson('/management/role/addUserToRoles?userId=' + userId, ids(items)).then(function (d) { wcp.show(d); roles.load(); });
}
function removeRoles() {
    wcp.postJson('/management/role/deleteUserRoles?userId=' + userId, roles.selected()).then(function (d) { wcp.show(d); roles.load(); });
}
</script>
</body>
</html>
