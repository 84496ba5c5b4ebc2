<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择用户</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body data-pick-range-type="<c:out value='${pickRangeType}'/>" data-pick-range-id="<c:out value='${pickRangeId}'/>"
      data-return-id-type="${returnIdType}" data-select-frame="<c:out value='${selectFrame}'/>">
<h1>选择用户</h1>
<table><tr><td valign="top">
    <c:if test="${selectDept}"><p><b>部门</b></p><div id="deptTree"></div></c:if>
    <c:if test="${selectGroup}"><p><b>群组</b></p><div id="groupTree"></div></c:if>
    <c:if test="${selectRole}"><p><b>角色</b></p><div id="roleTree"></div></c:if>
</td><td valign="top">
    <p><input id="searchText" placeholder="账号或姓名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
        <button onclick="done()">确定</button> ${multiSelect ? '（可多选）' : '（单选）'}</p>
    <p id="message"></p>
    <table id="list" border="1"></table>
</td></tr></table>
<script>
var multiSelect = ${multiSelect};
var columns = [{field: 'trueName', title: '姓名'}, {field: 'userName', title: '账号'}, {field: 'deptName', title: '部门'}];
var grid = wcp.grid('list', '/management/user/getUserList', 'userId', columns,
    {deptId: '${deptId}' === '0' ? '' : '${deptId}', classification: '<c:out value="${classification}"/>',
     classificationCode: '<c:out value="${classificationCode}"/>'});
var show = function (list) {
    var h = '<tr><th></th>' + columns.map(function (c) { return '<th>' + c.title + '</th>'; }).join('') + '</tr>';
    list.forEach(function (u) {
        h += '<tr><td><input type="checkbox" value="' + wcp.esc(u.userId) + '"></td>'
            + columns.map(function (c) { return '<td>' + wcp.esc(u[c.field]) + '</td>'; }).join('') + '</tr>';
    });
    document.getElementById('list').innerHTML = h;
};
var link = function (fn) {
    return function (n) { return '<a href="javascript:void(0)" onclick="' + fn + '(\'' + n.id + '\')">' + wcp.esc(n.text) + '</a>'; };
};
if (document.getElementById('deptTree')) {
    wcp.post('/management/dept/listDeptByTree', {deptId: '${deptId}'}).then(function (nodes) { wcp.tree('deptTree', nodes, link('byDept')); });
}
if (document.getElementById('groupTree')) {
    wcp.post('/management/group/listGroupByTree').then(function (nodes) { wcp.tree('groupTree', nodes, link('byGroup')); });
}
if (document.getElementById('roleTree')) {
    wcp.post('/management/role/listRoleByTree').then(function (nodes) { wcp.tree('roleTree', nodes, link('byRole')); });
}
function byDept(id) { grid.load({deptId: id}); }
function byGroup(id) { wcp.post('/management/group/selectUserByGroupId', {groupId: id}).then(show); }
function byRole(id) { wcp.post('/management/role/selectUserByRoleId', {roleId: id}).then(show); }
function done() {
    var checked = wcp.chosen('list');
    if (!multiSelect && checked.length > 1) { document.getElementById('message').textContent = '只能选择一个用户'; return; }
    wcp.picked(checked);
}
</script>
</body>
</html>
