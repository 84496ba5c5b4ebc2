<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>传阅</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>传阅</h1>
<h2>传阅人</h2>
<table id="readers" border="1"></table>
<p id="message"></p>
<c:if test="${addRight == 1}">
<p><button onclick="removeReaders()">移除所选</button></p>
<h2>添加传阅人</h2>
<p><input id="searchText" placeholder="姓名"> <button onclick="users.load({searchText: searchText.value, deptId: ''})">查询全部</button>
    <button onclick="addReaders()">添加所选</button></p>
<table id="users" border="1"></table>
</c:if>
<p><a href="javascript:history.back()">返回</a></p>
<script>
var parentTaskId = '${historyTaskId}';
var readers = wcp.grid('readers', '/flow/getReadTasksByParentId', 'historyTaskId', [
    {field: 'assigneeUserName', title: '传阅人'}, {field: 'recordType', title: '状态'},
    {title: '阅读时间', render: function (r) { return r.endTime ? wcp.esc(new Date(r.endTime).toLocaleString()) : ''; }}],
    {parentTaskId: parentTaskId});
<c:if test="${addRight == 1}">
var users = wcp.grid('users', '/management/user/getUserList', 'userId', [
    {field: 'trueName', title: '姓名'}, {field: 'userName', title: '用户名'}, {field: 'deptName', title: '部门'}], {deptId: '${deptId}'});
function addReaders() {
    var chosen = [];
    document.querySelectorAll('#users tbody tr').forEach(function (tr) {
        var b = tr.querySelector('input:checked');
        if (b) { chosen.push({userId: b.value, trueName: tr.cells[1].textContent}); }
    });
    wcp.postJson('/flow/addReadUser?parentTaskId=' + parentTaskId, chosen).then(function (d) { wcp.show(d, '已传阅'); readers.load(); });
}
function removeReaders() {
    Promise.all(readers.selected().map(function (id) { return wcp.post('/flow/deleteReadUser', {historyTaskId: id}); }))
        .then(function (r) { wcp.show(r.filter(function (d) { return !d.success; })[0] || {success: true}, '已移除'); readers.load(); });
}
</c:if>
</script>
</body>
</html>
