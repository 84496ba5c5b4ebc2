<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>用户管理</h1>
<table><tr><td valign="top">
    <p><b>部门</b> <a href="javascript:void(0)" onclick="chooseDept('', '全部')">全部</a></p>
    <div id="deptTree"></div>
</td><td valign="top">
    <p>当前部门：<span id="deptName">全部</span></p>
    <p><input id="searchText" placeholder="账号或姓名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
        <a id="addLink" href="${ctx}/management/user/editUser">新增</a> <button onclick="removeUsers()">删除</button>
        <input id="newPassword" placeholder="新密码"> <button onclick="initPassword()">初始化密码</button></p>
    <p id="message"></p>
    <table id="list" border="1"></table>
</td></tr></table>
<script>
var grid = wcp.grid('list', '/management/user/getUserList', 'userId', [
    {field: 'userName', title: '账号'}, {field: 'trueName', title: '姓名'}, {field: 'deptName', title: '部门'},
    {field: 'mobilePhone', title: '手机'}, {field: 'sortNum', title: '排序'},
    {title: '登录', render: function (r) {
        return (r.enableLogin == 0 ? '禁止' : '允许') + ' <a href="javascript:void(0)" onclick="changeLoginPower(\'' + r.userId + '\')">切换</a>';
    }},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/user/editUser?userId=' + r.userId + '">编辑</a>';
    }}]);
wcp.post('/management/dept/listDeptByTree').then(function (nodes) {
    wcp.tree('deptTree', nodes, function (n) {
        return '<a href="javascript:void(0)" onclick="chooseDept(\'' + n.id + '\', this.textContent)">' + wcp.esc(n.text) + '</a>';
    });
});
function chooseDept(deptId, name) {
    document.getElementById('deptName').textContent = name;
    document.getElementById('addLink').href = wcp.ctx + '/management/user/editUser' + (deptId ? '?deptId=' + deptId : '');
    grid.load({deptId: deptId});
}
function removeUsers() {
    if (!confirm('删除选中的用户？')) { return; }
    wcp.postJson('/management/user/deleteUser', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
function initPassword() {
    wcp.postJson('/management/user/initPassword?value=' + encodeURIComponent(newPassword.value), grid.selected())
        .then(function (d) { wcp.show(d); });
}
function changeLoginPower(userId) {
    wcp.post('/management/user/changeLoginPower', {userId: userId}).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
